/*
 * Plist node wrapping a Double: getReal returns it, getType reports Real, and toString appends it
 * as a <real> element after insertSpaces.
 */
package com.telsavio.gridview.library.plist;

class RealObject extends PListObject<Double> {

  RealObject(final Double val) {
    super(val);
  }

  @Override
  public double getReal() throws PListException {
    return getValue();
  }

  @Override
  Type getType() {
    return Type.Real;
  }

  @Override
  public void toString(final StringBuffer s, final int spaces, final int level) {
    insertSpaces(s, spaces, level);
    s.append("<real>").append(getValue()).append("</real>").append('\n');
  }

}
