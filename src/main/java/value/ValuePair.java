package value;

/**
 * Two merged values: the first merges with ValueMerger.combineValues, the second with mergeValue.
 */
public class ValuePair {
   private final Integer first;
   private final Integer second;

   public ValuePair(Integer first, Integer second) {
      this.first = first;
      this.second = second;
   }

   public Integer getFirst() {
      return first;
   }

   public Integer getSecond() {
      return second;
   }
}
