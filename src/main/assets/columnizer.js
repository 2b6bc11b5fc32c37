/* columnize({columns, doneFunc}): deals the element's children out into side-by-side "column"
   divs (the last one also gets class "last"), then calls doneFunc. */
$.fn.columnize = function (opts) {
  var n = Math.max(1, (opts && opts.columns) || 2);
  return this.each(function () {
    var box = this, kids = [];
    while (box.firstChild) kids.push(box.removeChild(box.firstChild));
    var cols = [];
    for (var c = 0; c < n; c++) {
      var col = document.createElement('div');
      col.className = 'column' + (c === n - 1 ? ' last' : '');
      col.style.cssFloat = 'left';
      col.style.width = (100 / n) + '%';
      box.appendChild(col);
      cols.push(col);
    }
    var per = Math.ceil(kids.length / n);
    for (var k = 0; k < kids.length; k++) cols[Math.min(n - 1, Math.floor(k / per))].appendChild(kids[k]);
    if (opts && typeof opts.doneFunc === 'function') opts.doneFunc.call(box);
  });
};
