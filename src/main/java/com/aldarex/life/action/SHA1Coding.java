/*
 * Reads a string from the field named by sourceName, encodes it with Encryptions.encIBankingPasswd
 * and writes the result to the field named by targetName, returning "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEAction;
import com.aldarex.life.crypt.Encryptions;

public class SHA1Coding extends GENEAction {
    private String sourceName;

    private String targetName;

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String execute(Context context) throws GENEException {
        String value = (String) context.getDataValue(this.sourceName);
        // A null or empty source returns "1" and leaves the target field untouched.
        if (value == null || "".equals(value)) return "1";
        value = Encryptions.encIBankingPasswd(value);
        context.setDataValue(targetName, value);

        return "0";
    }
}
