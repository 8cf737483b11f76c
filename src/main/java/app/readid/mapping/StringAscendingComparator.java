/*
 * Sorts strings in natural ascending order, with null placed before any non-null string.
 */
package app.readid.mapping;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class StringAscendingComparator<T> implements Comparator {
 @Override
 public final int compare(Object obj, Object obj2) {
  return ComparisonsKt.compareValues((String) obj, (String) obj2);
 }
}
