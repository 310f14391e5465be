<#-- Shared parts of the credit report documents (HTML that word processors open as .doc). -->
<#macro head title>
<html><head><meta charset="UTF-8"><title>${title}</title></head><body>
<h1>${title}</h1>
<p>报告编号：${reportNo}　机构：${branchName}　查询用户：${userName}　联系人：${contactName} ${contactPhone}</p>
<#if bFlag! != "N">
<table border="1">
<tr><td>企业名称</td><td>${d2_corp_name!}</td><td>统一社会信用代码</td><td>${d2_credit_code!}</td></tr>
<tr><td>住所</td><td>${d2_dom!}</td><td>组织机构代码</td><td>${d2_corp_code!}</td></tr>
<tr><td>法定代表人</td><td>${d2_legal_per!}</td><td>注册资本(元)</td><td>${d2_regcap!}</td></tr>
<tr><td>企业类型</td><td>${d2_enttype!}</td><td>经营状态</td><td>${d2_entstatus!}</td></tr>
<tr><td>成立日期</td><td>${d2_esdate!}</td><td>所属行业</td><td>${d2_industryco!}</td></tr>
<tr><td>经营范围</td><td colspan="3">${d2_op!}</td></tr>
</table>
</#if>
</#macro>
<#macro rows title list>
<#if list?? && list?size gt 0>
<h2>${title}</h2>
<table border="1">
<#list list as row>
<tr><#list row?keys?sort as k><#if k != "FCI_CORNO" && k != "seq_no" && k != "tableName" && k != "rule"><td>${row[k]!}</td></#if></#list></tr>
</#list>
</table>
</#if>
</#macro>
