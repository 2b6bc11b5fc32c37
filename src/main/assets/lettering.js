/* lettering(): wraps each character of the element's text in <span class="charN">. */
$.fn.lettering = function () {
  return this.each(function () {
    var t = this.textContent, h = '';
    for (var i = 0; i < t.length; i++) h += '<span class="char' + (i + 1) + '">' + t.charAt(i).replace(/&/g, '&amp;').replace(/</g, '&lt;') + '</span>';
    this.innerHTML = h;
  });
};
