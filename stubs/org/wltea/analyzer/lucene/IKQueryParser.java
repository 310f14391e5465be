// Stand-in for org.wltea.analyzer.lucene.IKQueryParser, the IK query parser (not served by any
// registry); builds a Lucene 2.9 query from the words IKAnalyzer finds in the text.
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class IKQueryParser {

    /** A query in field that every word of text must match; one word gives a TermQuery. */
    public static Query parse(String field, String text) throws IOException {
        BooleanQuery query = new BooleanQuery();
        TokenStream stream = new IKAnalyzer().tokenStream(field, new StringReader(text));
        TermAttribute term = (TermAttribute) stream.addAttribute(TermAttribute.class);
        while (stream.incrementToken()) {
            query.add(new TermQuery(new Term(field, term.term())), BooleanClause.Occur.MUST);
        }
        stream.close();
        if (query.clauses().size() == 1) {
            return query.getClauses()[0].getQuery();
        }
        return query;
    }
}
