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
        String sourceName = (String) context.getDataValue(this.sourceName);
        if (sourceName == null || "".equals(sourceName)) return "1";
        sourceName = Encryptions.encIBankingPasswd(sourceName);
        context.setDataValue(targetName, sourceName);

        return "0";
    }
}
