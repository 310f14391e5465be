// Stand-in for org.wltea.analyzer.lucene.IKSimilarity, the IK scoring (not served by any
// registry); Lucene 2.9's own DefaultSimilarity.
package org.wltea.analyzer.lucene;

import org.apache.lucene.search.DefaultSimilarity;

public class IKSimilarity extends DefaultSimilarity {
}
