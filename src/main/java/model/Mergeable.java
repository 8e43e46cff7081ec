package model;

import value.ValuePair;

/**
 * Data that ValueMerger.mergeSet merges through its value pair.
 */
public interface Mergeable {
   ValuePair getValuePair();
}
