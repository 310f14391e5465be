<#include "report-macros.ftl">
<@head title="企业信用报告"/>
<@rows title="股权结构" list=b2List!/>
<@rows title="董监高" list=c2List!/>
<@rows title="社保费缴纳情况" list=blist!/>
<@rows title="税收缴纳情况" list=flist!/>
<@rows title="未结清信贷信息" list=xdxxList!/>
<@rows title="动产抵押登记信息" list=dyxxList!/>
<@rows title="列入经营异常名录信息" list=laxxList!/>
<@rows title="结案信息" list=jaxxList!/>
<@rows title="失信被执行人" list=sxzxList!/>
<@rows title="拖欠税款记录" list=hlist!/>
<@rows title="被行政处罚的记录" list=ilist!/>
<@rows title="专利" list=jlist!/>
<@rows title="评估价值明细" list=klist!/>
</body></html>
