/* Minimal DOM helper for the column article page: $(fn), $(selector) with css, each, appendTo,
   prependTo, and $.fn for plugins. */
(function (w, d) {
  function Q(nodes) { for (var i = 0; i < nodes.length; i++) this[i] = nodes[i]; this.length = nodes.length; }
  function $(a) {
    if (typeof a === 'function') {
      if (d.readyState !== 'loading') a(); else d.addEventListener('DOMContentLoaded', function () { a(); });
      return;
    }
    if (a instanceof Q) return a;
    if (typeof a === 'string') return new Q(d.querySelectorAll(a));
    return new Q(a && a.nodeType ? [a] : (a || []));
  }
  $.fn = Q.prototype;
  $.fn.each = function (f) { for (var i = 0; i < this.length; i++) if (f.call(this[i], i, this[i]) === false) break; return this; };
  $.fn.css = function (k, v) { return this.each(function () { this.style[k] = v; }); };
  $.fn.appendTo = function (t) { var p = $(t)[0]; if (p) this.each(function () { p.appendChild(this); }); return this; };
  $.fn.prependTo = function (t) { var p = $(t)[0]; if (p) this.each(function () { p.insertBefore(this, p.firstChild); }); return this; };
  w.$ = w.jQuery = $;
})(window, document);
