package app.readid.mapping;

import java.util.Comparator;

import a7.a_2;

public final class StringAscendingComparator<T> implements Comparator {
 @Override
 public final int compare(Object obj, Object obj2) {
  // Raw Comparator: a non-String element throws ClassCastException.
  return a_2.a((String) obj, (String) obj2);
 }
}
