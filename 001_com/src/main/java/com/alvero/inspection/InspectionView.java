/*
 * Marker type for inspection views, with a shared empty array constant.
 */
package com.alvero.inspection;

public interface InspectionView {

  public static final InspectionView[] EMPTY = new InspectionView[0];

}
