/*
 * Orders CategoryInfo objects by their driving category string in natural order, and compareValues
 * puts a null category before any non-null one.
 */
package app.readid.mapping;

import java.util.Comparator;

import nl.galtatia.mrtd.model.CategoryInfo;

import kotlin.comparisons.ComparisonsKt;

public final class CategoryDrivingComparator<T> implements Comparator {
 @Override
 public final int compare(Object obj, Object obj2) {
  return ComparisonsKt.compareValues(((CategoryInfo) obj).getDrivingCategory(), ((CategoryInfo) obj2).getDrivingCategory());
 }
}
