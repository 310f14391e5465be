<#include "report-macros.ftl">
<@head title="企业工商信息报告"/>
<@rows title="股权结构" list=b2List!/>
<@rows title="董监高" list=c2List!/>
</body></html>
