// Stand-in for org.wltea.analyzer.lucene.IKAnalyzer, the IK Chinese word analyzer (not served
// by any registry); onto Lucene 2.9's own CJKAnalyzer: Chinese text as overlapping two-character
// words, other words whole and lower-cased.
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.util.Version;

public class IKAnalyzer extends Analyzer {

    private final CJKAnalyzer analyzer = new CJKAnalyzer(Version.LUCENE_29);

    public TokenStream tokenStream(String fieldName, Reader reader) {
        return analyzer.tokenStream(fieldName, reader);
    }

    public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException {
        return analyzer.reusableTokenStream(fieldName, reader);
    }
}
