/*
 * Folds a list of integer pairs into one pair, or null when the pairs conflict. The first
 * components are folded with combineValues and the second with mergeValue, left to right. In both,
 * zero means "no value" and gives way to the other side. mergeSet gathers each Mergeable's pair
 * and hands the list to mergeList.
 */
package app.merge;

import value.ValuePair;

import model.Mergeable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ValueMerger {
   /**
    * An empty list gives null, and one element gives a pair of its own values. For example, (2,0)
    * and (3,5) give combineValues(2,3)=3 and mergeValue(0,5)=5, so the result is (3,5).
    */
   public static ValuePair mergeList(List<ValuePair> values) {
      if (values.isEmpty()) {
         return null;
      }
      ValuePair first = values.get(0);
      Integer mergedOverlapValue = first.getFirst();
      Integer nonOverlapValue = first.getSecond();

      for (int i = 1; i < values.size(); i++) {
         ValuePair pair = values.get(i);
         mergedOverlapValue = combineValues(mergedOverlapValue, pair.getFirst());
         nonOverlapValue = mergeValue(nonOverlapValue, pair.getSecond());
         // A null result stops the fold here, so null is never passed into the next equals call.
         if (mergedOverlapValue == null || nonOverlapValue == null) {
            return null;
         }
      }

      return new ValuePair(mergedOverlapValue, nonOverlapValue);
   }

   /**
    * Two non-zero values must be equal: (4,4) gives 4, and (4,5) gives null.
    */
   public static Integer mergeValue(Integer value1, Integer value2) {
      if (value1.equals(0)) {
         return value2;
      } else if (value2.equals(0)) {
         return value1;
      } else {
         return value1.equals(value2) ? value1 : null;
      }
   }

   public static Integer combineValues(Integer value1, Integer value2) {
      if (value1.equals(0)) {
         return value2;
      }
      if (value2.equals(0)) {
         return value1;
      }
      // A 2 gives way to any non-zero value except 1: (2,3) gives 3 here, and (3,2) gives 3
      // through the final return. Both (2,1) and (1,2) reach the equality check and give null.
      if (value1.equals(2) && !value2.equals(1)) {
         return value2;
      }
      if (!value2.equals(2) || value1.equals(1)) {
         return value1.equals(value2) ? value1 : null;
      }
      return value1;
   }

   public static ValuePair mergeSet(Set<? extends Mergeable> values) {
      List<ValuePair> pairs = new ArrayList<>();

      for (Mergeable data : values) {
         pairs.add(data.getValuePair());
      }

      return mergeList(pairs);
   }
}
