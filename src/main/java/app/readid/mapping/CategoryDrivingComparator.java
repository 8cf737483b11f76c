package app.readid.mapping;

import java.util.Comparator;

import nl.galtatia.mrtd.model.CategoryInfo;

import a7.a_2;

/**
 * Raw Comparator, so elements are cast to CategoryInfo and any other type throws
 * ClassCastException.
 */
public final class CategoryDrivingComparator<T> implements Comparator {
 @Override
 public final int compare(Object obj, Object obj2) {
  return a_2.a(((CategoryInfo) obj).getDrivingCategory(), ((CategoryInfo) obj2).getDrivingCategory());
 }
}
