/*
 * Selects which LayoutParams type LayoutProcessor casts an annotated view's parameters to.
 */
package com.zenvaza.ranosys.annotations;

public enum LayoutsEnum {LINEAR_LAYOUT, RELATIVE_LAYOUT, FRAME_LAYOUT, LIST_LAYOUT, GRID_LAYOUT}
