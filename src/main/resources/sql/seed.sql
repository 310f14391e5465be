-- Data the start and the jobs need: the error codes the code throws, with a message it gives them
-- (not the catch-all EBLN0000, so that each such error shows its own message).
INSERT INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES
('EB00051', 'ZH_CN', '密码校验失败!', '0', NULL),
('EB00053', 'ZH_CN', '密码校验失败!', '0', NULL),
('EBCB0501', 'ZH_CN', '文件格式错误', '0', NULL),
('EBCB0502', 'ZH_CN', '提交文件中总笔数或总金额和明细不符', '0', NULL),
('EBCB0504', 'ZH_CN', '文件解析失败', '0', NULL),
('EBCB0505', 'ZH_CN', '提交文件总笔数超过要求的值', '0', NULL),
('EBIM9923', 'ZH_CN', '通知信息获取失败！', '0', NULL),
('EBLN0004', 'ZH_CN', '动态数据解包失败', '0', NULL),
('EBLN0005', 'ZH_CN', '交易权限不足', '0', NULL),
('EBLN0006', 'ZH_CN', '载入动态数据失败', '0', NULL),
('EBLN0010', 'ZH_CN', '查询征信异常', '0', NULL),
('EBLN0017', 'ZH_CN', '签名数据校验失败', '0', NULL),
('EBLN0036', 'ZH_CN', '数据库异常', '0', NULL),
('EBLN0183', 'ZH_CN', '动态密码处理失败', '0', NULL),
('EBLN1001', 'ZH_CN', 'Session无效，请重新登录', '0', NULL),
('EBLN1111', 'ZH_CN', '提交数据中存在非法数据', '0', NULL),
('EBLN5001', 'ZH_CN', '要查询的记录不存在', '0', NULL),
('EBLN5004', 'ZH_CN', '未装载消息配置文件', '0', NULL),
('EBLN5005', 'ZH_CN', '数据验证失败', '0', NULL),
('EBLN5006', 'ZH_CN', '验证码输入有误，请重新输入验证码', '0', NULL),
('EBLN5007', 'ZH_CN', '验证码超时，请刷新重新输入验证码', '0', NULL),
('EBLN5009', 'ZH_CN', '自动任务提交失败', '0', NULL),
('EBLN8000', 'ZH_CN', '重复提交，请勿重复操作', '0', NULL),
('EBLN5012', 'ZH_CN', '请不要频繁获取验证码!', '0', NULL),
('EBLN5013', 'ZH_CN', '发送短信交易中未包含交易码!', '0', NULL),
('EBLN5014', 'ZH_CN', '发送短信交易码未定义!', '0', NULL),
('EBLN5015', 'ZH_CN', '发送短信交易中未包含交易码!', '0', NULL),
('EBLN5016', 'ZH_CN', '发送短信交易码未定义!', '0', NULL),
('EBLN5018', 'ZH_CN', '交易码为空!', '0', NULL),
('EBLN9000', 'ZH_CN', '重复提交交易数据，交易失败', '0', NULL),
('EBLN9001', 'ZH_CN', '查询账户信息有误，操作账户未加挂到网银，不能做此交易', '0', NULL),
('EBLN9002', 'ZH_CN', '客户端数据异常', '0', NULL),
('EBLN9006', 'ZH_CN', '服务平台返回信息异常', '0', NULL),
('EBPB0000', 'ZH_CN', '用户不存在', '0', NULL),
('EBPB0101', 'ZH_CN', '计算当前交易手续费异常！', '0', NULL),
('EBPB0902', 'ZH_CN', '短信或邮件发送失败', '0', NULL),
('EBPB9999', 'ZH_CN', '系统已暂停服务,请稍后再登陆!', '0', NULL),
('EL1005', 'ZH_CN', '网关通信异常', '0', NULL),
('ENT00010', 'ZH_CN', '非法人用户', '0', NULL),
('ESBN0018', 'ZH_CN', '请求失败', '0', NULL),
('ESBN0019', 'ZH_CN', '返回参数结果为空', '0', NULL),
('IM05001', 'ZH_CN', '未设置密钥类型!', '0', NULL),
('IM05002', 'ZH_CN', 'DES加密失败!', '0', NULL),
('NE0001', 'ZH_CN', '交易参数缺失或有误', '0', NULL),
('PBPUB001', 'ZH_CN', '密码控件解密失败', '0', NULL),
('PBPUB002', 'ZH_CN', 'MD5加密必输域为空', '0', NULL),
('PBPUB004', 'ZH_CN', 'MD5加密失败', '0', NULL),
('PBPUB005', 'ZH_CN', '脱敏转换*错误', '0', NULL),
('PUB00001', 'ZH_CN', '流水号作用域不能为空', '0', NULL),
('PUB00003', 'ZH_CN', '获取字符长度有误', '0', NULL),
('RZPT0201', 'ZH_CN', '计算产品推荐指数出错', '0', NULL),
('RZPT90001', 'ZH_CN', '报表下载处理出错', '0', NULL),
('RZPT90002', 'ZH_CN', '租赁承包项目备案模板下载处理出错', '0', NULL),
('RZPT90003', 'ZH_CN', '租赁信保额度确认函模板下载处理出错', '0', NULL),
('RZPT90005', 'ZH_CN', '金融租赁当前账单日计算异常', '0', NULL),
('RZPT90006', 'ZH_CN', '金融租赁逾期判断异常', '0', NULL),
('RZPT90007', 'ZH_CN', '租赁关注审核超时提醒判断出错', '0', NULL),
('RZPT90008', 'ZH_CN', '\u5907\u6848\u8d85\u65f6\u63d0\u9192\u5224\u65ad\u51fa\u9519', '0', NULL),
('RZPT90013', 'ZH_CN', '银行月报跑批历史数据日期处理异常出错', '0', NULL);

-- web: role R01 may open page /web/timeList.html (business WEB01), which calls webTimeListByRole;
-- role R02 (type 01, logon jrbpop/333333) reaches it only through pop-up page /web/timePop.html; session time-out message
INSERT IGNORE INTO fsp_user (USR_ID, USR_ALIAS, USR_PWD, USR_STT, USR_NAME, USR_BELONGBRH, USR_BRANCHID, USR_PHONE) VALUES
('U1004', 'jrbpop', '954dc7595e7d4738db46b4ba112362df', '0', '弹出页用户', '2', 'B001', '13800000004');
INSERT IGNORE INTO fsp_role (ROL_ID, ROL_NAME, ROL_TYPE) VALUES ('R02', '弹出页操作员', '01');
INSERT IGNORE INTO fsp_user_role_rel (URR_USERID, URR_ROLEID) VALUES ('U1004', 'R02');
INSERT IGNORE INTO fsp_role_bsn_rel (RSR_ROLEID, RSR_BSNCODE) VALUES ('R01', 'WEB01'), ('R02', 'WEB02');
INSERT IGNORE INTO fsp_interface_bsn_rel (IBR_BSNCODE, IBR_PAGEPATH, IBR_INTERFACE) VALUES
('WEB01', '/web/timeList.html', 'webTimeListByRole'), ('WEB02', '/web/timeMain.html', 'webTimeMain');
INSERT IGNORE INTO fsp_pop_parents (POP_PAGEPATH, POP_PARENTPATH) VALUES ('/web/timePop.html', '/web/timeMain.html');
INSERT IGNORE INTO fsp_interface_pop (IFP_PAGEPATH, IFP_INTERFACE) VALUES ('/web/timePop.html', 'webTimeListByRole');
INSERT IGNORE INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES
('EBLN1000', 'ZH_CN', '长时间无操作，系统自动退出登录', '0', NULL);

-- loaf: payees of users U001 and U002; the LOAF actions' configuration error
INSERT IGNORE INTO PB_PAYEE (PYE_USERID, PYE_ACCNO, PYE_NAME, PYE_BANKNAME, PYE_ALIAS) VALUES
('U001', '6222001', '张三', '工商银行', 'zs'), ('U001', '6222002', '李四', '建设银行', NULL),
('U001', '6222003', '王五', '农业银行', 'ww'), ('U002', '6222009', '赵六', '中国银行', NULL);
INSERT IGNORE INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES
('EBLN0011', 'ZH_CN', '查询SQL语句不能为空', '0', NULL);
-- infra: bank numbers for the bank-number indexes (state 0 in use; 1 closed, left out of searches)
INSERT IGNORE INTO PUB_APPPAR (APR_CODE, APR_LANGUAGE, APR_VALUE, APR_SHOWMSG) VALUES
('BANK_TYPE', 'zh_cn', '102', '中国工商银行'), ('BANK_TYPE', 'zh_cn', '105', '中国建设银行'),
('BANK_TYPE', 'zh_cn', '313', '北京银行');
INSERT IGNORE INTO PUB_PROVINCEINFO (PIF_CODE, PIF_NAME) VALUES ('11', '北京'), ('31', '上海');
INSERT IGNORE INTO PUB_CITYINFO (CIT_CODE, CIT_NAME, CIT_PROVINCE) VALUES ('1000', '北京市', '11'), ('2900', '上海市', '31');
INSERT IGNORE INTO PUB_PMSBANKNO (PBN_BANKNO, PBN_BANKNAME, PBN_CITYCODE, PBN_BANKTYPE, PBN_STT) VALUES
('102100099996', '中国工商银行北京市分行营业部', '1000', '102', '0'),
('105100000017', '中国建设银行北京东城支行', '1000', '105', '0'),
('102290000018', '中国工商银行上海市分行营业部', '2900', '102', '0'),
('102100000099', '中国工商银行北京西单支行', '1000', '102', '1');
INSERT IGNORE INTO PUB_EXBANKNO (EBN_BANKNO, EBN_BANKTYPE, EBN_BANKNAME, EBN_STT) VALUES
('313100000013', '313', '北京银行营业部', NULL), ('105100000025', '105', '建设银行西城支行', '0');
INSERT IGNORE INTO PUB_RCUCITYINFO (RCIT_CODE, RCIT_NAME, RCIT_PROVINCE) VALUES ('R1000', '北京市', '11');
INSERT IGNORE INTO PUB_RCUBANKNO (RBN_BANKNO, RBN_BANKNAME, RBN_STT, RBN_CITYCODE, RBN_PROVINCECODE) VALUES
('402100000018', '北京农村商业银行营业部', '0', 'R1000', '11');
-- sujrb: logon users jrbuser/111111 (role R01, type 01), jrbbranch/222222 (role R03, type 03) and
-- the disabled jrbstop/111111; the menu's business codes and their grants; the logon error
INSERT IGNORE INTO fsp_user (USR_ID, USR_ALIAS, USR_PWD, USR_STT, USR_NAME, USR_BELONGBRH, USR_BRANCHID, USR_PHONE) VALUES
('U1001', 'jrbuser', 'fd4575f8f8048a5e4f7d250c9f6b9927', '0', '金融用户', '2', 'B001', '13800000001'),
('U1002', 'jrbbranch', 'c546e172d4e2948b1b5ae5d9620a93b5', '0', '区县用户', '3', 'B002', '13800000002'),
('U1003', 'jrbstop', 'f243e4f0f09c57a2cbb3c9b9c6b097ca', '1', '停用用户', '2', 'B001', NULL);
INSERT IGNORE INTO fsp_role (ROL_ID, ROL_NAME, ROL_TYPE) VALUES ('R01', '金融机构操作员', '01'), ('R03', '区县管理员', '03');
INSERT IGNORE INTO fsp_user_role_rel (URR_USERID, URR_ROLEID) VALUES ('U1001', 'R01'), ('U1002', 'R03'), ('U1003', 'R01');
INSERT IGNORE INTO fsp_bsndef (BDF_BSNCODE, BDF_NAME, BDF_BSNLVL, BDF_STT, BDF_BSNPAR, BDF_PAGEPATH, BDF_LEVEL, BDF_SEQNO) VALUES
('accountGroup', '账户管理', '1', '0', NULL, NULL, 1, 1),
('accountQuery', '账户查询', '2', '0', 'accountGroup', '/jrb/accountQuery.html', 2, 1),
('userGroup', '用户中心', '1', '0', NULL, NULL, 1, 2),
('jrbUserInfo', '用户信息', '2', '0', 'userGroup', '/jrb/userInfo.html', 2, 1),
('jrbSignOut', '安全退出', '2', '0', 'userGroup', '/jrb/signOut.html', 2, 2);
INSERT IGNORE INTO fsp_role_bsn_rel (RSR_ROLEID, RSR_BSNCODE) VALUES
('R01', 'accountGroup'), ('R01', 'accountQuery'), ('R01', 'userGroup'), ('R01', 'jrbUserInfo'), ('R01', 'jrbSignOut'),
('R03', 'userGroup'), ('R03', 'jrbSignOut');
INSERT IGNORE INTO fsp_interface_bsn_rel (IBR_BSNCODE, IBR_PAGEPATH, IBR_INTERFACE) VALUES
('jrbUserInfo', '/jrb/userInfo.html', 'jrbUserInfo'), ('jrbSignOut', '/jrb/signOut.html', 'jrbSignOut');
INSERT IGNORE INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES
('EBLN1003', 'ZH_CN', '登录名或密码错误', '0', NULL);
-- platform: bank 444444, channel WEB, currency 01. Branch tree 0001 > 0101 > 010101, 0001 > 0102
-- (no limits yet), 0001 > 0201 > 020101; limits of customers C001 (CB, branch 0101, operator U01,
-- account 6200001) and P001 (PB, 0101, account 6222001) with day sums of 30000; C003/P003 follow
-- templates T01/T02; C002/P002 (and the accounts of C005/P006) have no limits yet; P005's accounts
-- at 020101 follow branch 0201; the order flows CF0001/PF0001 recorded day sums today
INSERT IGNORE INTO IM_BRANCH (BRH_BANKID, BRH_ID, BRH_PARENTID) VALUES
('444444', '0001', NULL), ('444444', '0101', '0001'), ('444444', '010101', '0101'), ('444444', '0102', '0001'),
('444444', '0201', '0001'), ('444444', '020101', '0201');
INSERT IGNORE INTO IM_LIMIT_BRANCH (ILB_TYPE, ILB_RANK, ILB_BANKID, ILB_BRANCH, ILB_CHANNEL, ILB_CRYTYPE, ILB_SCOPE,
ILB_SINGLEMAX, ILB_SINGLEMAX_STT, ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX, ILB_SPE_DAYMAX_STT) VALUES
('00', '0', '444444', '0001', 'WEB', '01', 'CB', 100000, '0', 0, '0', 500000, '0', 0, '0'),
('10', '1', '444444', '0001', 'WEB', '01', 'CB', 60000, '0', 0, '0', 300000, '0', 0, '0'),
('20', '2', '444444', '0001', 'WEB', '01', 'CB', 40000, '0', 60000, '2', 200000, '0', 0, '0'),
('00', '0', '444444', '0001', 'WEB', '01', 'PB', 100000, '0', 0, '0', 500000, '0', 0, '0'),
('20', '2', '444444', '0001', 'WEB', '01', 'PB', 40000, '0', 0, '0', 200000, '0', 0, '0'),
('00', '0', '444444', '0101', 'WEB', '01', 'CB', 50000, '0', 0, '0', 200000, '0', 0, '0'),
('10', '1', '444444', '0101', 'WEB', '01', 'CB', 30000, '0', 0, '0', 100000, '0', 0, '0'),
('20', '2', '444444', '0101', 'WEB', '01', 'CB', 20000, '0', 0, '0', 80000, '0', 0, '0'),
('00', '0', '444444', '0101', 'WEB', '01', 'PB', 50000, '0', 0, '0', 200000, '0', 0, '0'),
('20', '2', '444444', '0101', 'WEB', '01', 'PB', 20000, '0', 0, '0', 80000, '0', 0, '0'),
('20', '2', '444444', '0201', 'WEB', '01', 'PB', 20000, '0', 0, '0', 80000, '0', 0, '0'),
('20', '2', '444444', '020101', 'WEB', '01', 'PB', 20000, '0', 0, '0', 80000, '0', 0, '0');
INSERT IGNORE INTO IM_LIMIT_BSN (ILN_BANKID, ILN_BRANCH, ILN_CHANNEL, ILN_CRYTYPE, ILN_SCOPE, ILN_BSNCODE, ILN_BSNNAME,
ILN_SINGLEMAX, ILN_SINGLEMAX_STT, ILN_SPE_SINGLEMAX, ILN_SPE_SINGLEMAX_STT, ILN_DAYMAX, ILN_DAYMAX_STT, ILN_SPE_DAYMAX, ILN_SPE_DAYMAX_STT) VALUES
('444444', '0001', 'WEB', '01', 'CB', 'TRF01', '转账', 80000, '0', 0, '0', 300000, '0', 0, '0'),
('444444', '0001', 'WEB', '01', 'PB', 'TRF01', '转账', 80000, '0', 0, '0', 300000, '0', 0, '0'),
('444444', '0101', 'WEB', '01', 'CB', 'TRF01', '转账', 50000, '0', 0, '0', 200000, '0', 0, '0'),
('444444', '0101', 'WEB', '01', 'PB', 'TRF01', '转账', 50000, '0', 0, '0', 200000, '0', 0, '0'),
('444444', '010101', 'WEB', '01', 'CB', 'TRF01', '转账', 50000, '0', 0, '0', 200000, '0', 0, '0');
INSERT IGNORE INTO PUB_LIMIT_CST_TEMPLATE (PLT_BANKID, PLT_NO, PLT_NAME, PLT_SCOPE, PLT_CRYTYPE, PLT_SINGLEMAX, PLT_DAYMAX) VALUES
('444444', 'T01', '对公标准', 'CB', '01', 10000, 40000), ('444444', 'T02', '个人标准', 'PB', '01', 8000, 30000);
INSERT IGNORE INTO CB_CST_INF (CIF_BANKID, CIF_CSTNO, CIF_OPENNODE) VALUES
('444444', 'C001', '0101'), ('444444', 'C002', '0101'), ('444444', 'C003', '0101'), ('444444', 'C005', '0101');
INSERT IGNORE INTO CB_ACC_INF (AIF_BANKID, AIF_ACCNO, AIF_CSTNO, AIF_OPENNODE) VALUES
('444444', '6200001', 'C001', '0101'), ('444444', '6200003', 'C003', '0101'), ('444444', '6200005', 'C005', '0101');
INSERT IGNORE INTO CB_LIMIT_CST (LIC_TYPE, LIC_BANKID, LIC_CHANNEL, LIC_CRYTYPE, LIC_CSTNO, LIC_SINGLEMAX, LIC_SINGLEMAX_STT,
LIC_DAYMAX, LIC_DAYMAX_STT, LIC_TEMPLATE, LIC_DAYSUM) VALUES
('00', '444444', 'WEB', '01', 'C001', 50000, '0', 200000, '0', '0', 30000),
('30', '444444', 'WEB', '01', 'C001', 1000000, '0', 5000000, '0', '0', 30000),
('00', '444444', 'WEB', '01', 'C003', 10000, '0', 40000, '0', 'T01', 0),
('00', '444444', 'WEB', '01', 'C005', 50000, '0', 200000, '0', '0', 0);
INSERT IGNORE INTO CB_LIMIT_USER (LIU_TYPE, LIU_BANKID, LIU_CHANNEL, LIU_CRYTYPE, LIU_CSTNO, LIU_USERID, LIU_SINGLEMAX,
LIU_SINGLEMAX_STT, LIU_DAYMAX, LIU_DAYMAX_STT, LIU_TEMPLATE, LIU_DAYSUM) VALUES
('10', '444444', 'WEB', '01', 'C001', 'U01', 30000, '0', 100000, '0', '0', 30000);
INSERT IGNORE INTO CB_LIMIT_ACC (LIA_TYPE, LIA_BANKID, LIA_CHANNEL, LIA_CRYTYPE, LIA_CSTNO, LIA_ACCNO, LIA_SINGLEMAX,
LIA_SINGLEMAX_STT, LIA_DAYMAX, LIA_DAYMAX_STT, LIA_TEMPLATE, LIA_DAYSUM) VALUES
('20', '444444', 'WEB', '01', 'C001', '6200001', 20000, '0', 80000, '0', '0', 30000),
('20', '444444', 'WEB', '01', 'C003', '6200003', 10000, '0', 40000, '0', 'T01', 0);
INSERT IGNORE INTO CB_LIMIT_BSN (LIB_BANKID, LIB_CHANNEL, LIB_CRYTYPE, LIB_CSTNO, LIB_BSNCODE, LIB_SINGLEMAX, LIB_SINGLEMAX_STT,
LIB_DAYMAX, LIB_DAYMAX_STT, LIB_DAYSUM) VALUES
('444444', 'WEB', '01', 'C001', 'TRF01', 50000, '0', 200000, '0', 30000);
INSERT IGNORE INTO PB_CSTINF_PRO (CIP_BANKID, CIP_CSTNO, CIP_BRANCHNO) VALUES
('444444', 'P001', '0101'), ('444444', 'P002', '0101'), ('444444', 'P003', '0101'), ('444444', 'P005', '020101'),
('444444', 'P006', '0101');
INSERT IGNORE INTO PB_ACCINF (AIF_BANKID, AIF_ACCNO, AIF_CSTNO, AIF_OPENNODE, AIF_SIGNFLAG) VALUES
('444444', '6222001', 'P001', '0101', '1'), ('444444', '6222003', 'P003', '0101', '1'),
('444444', '6222005', 'P005', '020101', '1'), ('444444', '6222006', 'P005', '020101', '1'),
('444444', '6222007', 'P006', '0101', '1');
INSERT IGNORE INTO PB_LIMIT_CST (PLC_TYPE, PLC_BANKID, PLC_CHANNEL, PLC_CRYTYPE, PLC_CSTNO, PLC_SINGLEMAX, PLC_SINGLEMAX_STT,
PLC_DAYMAX, PLC_DAYMAX_STT, PLC_TEMPLATE, PLC_DAYSUM) VALUES
('00', '444444', 'WEB', '01', 'P001', 50000, '0', 200000, '0', '0', 0),
('30', '444444', 'WEB', '01', 'P001', 1000000, '0', 5000000, '0', '0', 30000),
('00', '444444', 'WEB', '01', 'P003', 8000, '0', 30000, '0', 'T02', 0),
('00', '444444', 'WEB', '01', 'P006', 50000, '0', 200000, '0', '0', 0);
INSERT IGNORE INTO PB_LIMIT_ACC (PLA_TYPE, PLA_BANKID, PLA_CHANNEL, PLA_CRYTYPE, PLA_CSTNO, PLA_ACCNO, PLA_SINGLEMAX,
PLA_SINGLEMAX_STT, PLA_DAYMAX, PLA_DAYMAX_STT, PLA_TEMPLATE, PLA_DAYSUM) VALUES
('20', '444444', 'WEB', '01', 'P001', '6222001', 20000, '0', 80000, '0', '0', 30000),
('20', '444444', 'WEB', '01', 'P003', '6222003', 8000, '0', 30000, '0', 'T02', 0),
('20', '444444', 'WEB', '01', 'P005', '6222005', 20000, '0', 80000, '0', '0', 0),
('20', '444444', 'WEB', '01', 'P005', '6222006', 20000, '0', 50000, '1', '0', 0);
INSERT IGNORE INTO PB_LIMIT_BSN (PLB_BANKID, PLB_CHANNEL, PLB_CRYTYPE, PLB_CSTNO, PLB_BSNCODE, PLB_SINGLEMAX, PLB_SINGLEMAX_STT,
PLB_DAYMAX, PLB_DAYMAX_STT) VALUES
('444444', 'WEB', '01', 'P001', 'TRF01', 50000, '0', 200000, '0');
INSERT IGNORE INTO PB_TRANFLOW_EXTRA (PTE_BANKID, PTE_FLOWNO, PTE_LIMIT_INFO) VALUES
('444444', 'CF0001', CONCAT_WS('#',
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.CBLimitCstTranDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')),
	'com.aldarex.life.platform.tranSwitch.limit.CBLimitCstTranDaySum|20000101',
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.CBLimitCstHvpsDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')),
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.CBLimitUserTranDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')),
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.CBLimitAccTranDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')),
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.CBLimitBsnTranDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')))),
('444444', 'PF0001', CONCAT_WS('#',
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.PBLimitAccTranDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')),
	CONCAT('com.aldarex.life.platform.tranSwitch.limit.PBLimitCstHvpsDaySum|', DATE_FORMAT(CURDATE(), '%Y%m%d')))),
('444444', 'PF0002', NULL);

-- action: an AES and a DES key, bank ACT001's per-cent fee for normal payments (0.5 %, 2 to 50) and
-- its runtime parameter actionFeeRate; finance request ACTREQ1 for the SQL actions
INSERT IGNORE INTO SECRET_KEY (KEY_TYPE, KEY_VALUE) VALUES ('ACTAES', 'actionkey0123456'), ('ACTDES', '0123456789ABCDEF');
INSERT IGNORE INTO IM_FEE_ITEM (FEN_BANKID, FEN_BSNCODE, FEN_TYPE, FEN_MODE, FEN_AMOUNT, FEN_MINAMOUNT, FEN_MAXAMOUNT, FEN_AMOUNTSTR)
VALUES ('ACT001', '1', '0', '2', '0.5', '2', '50', NULL);
INSERT IGNORE INTO PUB_SYSPAR (SPR_CODE, SPR_BANKID, SPR_TYPE, SPR_VALUE) VALUES ('actionFeeRate', 'ACT001', '1', '0.5');
-- action: the session-bound action jobs (controllers/action.xml) granted to role R01 (business actionSession)
INSERT IGNORE INTO fsp_role_bsn_rel (RSR_ROLEID, RSR_BSNCODE) VALUES ('R01', 'actionSession');
INSERT IGNORE INTO fsp_interface_bsn_rel (IBR_BSNCODE, IBR_PAGEPATH, IBR_INTERFACE) VALUES
('actionSession', '/action/session.html', 'actionThrowNewException'),
('actionSession', '/action/session.html', 'actionSetErrorMessage'), ('actionSession', '/action/session.html', 'actionCheckConfirmCode'),
('actionSession', '/action/session.html', 'actionCalculateTransferFee');

-- loaf: error codes named in WEB-INF/FormValidation.xml
INSERT IGNORE INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES
('EBFV0001', 'ZH_CN', '不能为空', '0', NULL), ('EBFV0002', 'ZH_CN', '输入有误', '0', NULL);

-- sujrbAF: the error codes the A-F actions throw, dictionary kinds of the enterprise import, credits
-- and loans to judge, fee rules, and one loan's apply, loan, repayment and overdue entry for the export
INSERT IGNORE INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES
('EBPB0213', 'ZH_CN', '对不起，付款账号、收款账号或者转账类型不能为空', '0', NULL),
('EBPB0218', 'ZH_CN', '交易类型填写不符合收付款账户要求', '0', NULL),
('EBPB0224', 'ZH_CN', '收款账号必须是长度为6-32位的数字', '0', NULL),
('EBPB0230', 'ZH_CN', '收款账号开户行信息有误，请重新选择。', '0', NULL),
('PB020100', 'ZH_CN', '对不起,付款账户和收款账户不能相同！', '0', NULL),
('PB020299', 'ZH_CN', '输入金额格式有误', '0', NULL),
('GRZD02', 'ZH_CN', '获取账单图表数据失败', '0', NULL);
INSERT IGNORE INTO data_dictionary (CODE, NAME) VALUES
('新兴产业分类', '新一代信息技术'), ('新兴产业分类', '高端装备制造'),
('上市板块', '主板'), ('上市板块', '科创板'), ('上市板块', '未上市');
INSERT IGNORE INTO fsp_credit_group_szyq (FCP_CREFLOWNO, FCP_CREGUATYPE, FCP_KKDSTT) VALUES
('CF001', '1', '0'), ('CF002', '1', '0'), ('CF003', '6', '1'), ('CF004', '6', '0');
INSERT IGNORE INTO fsp_loan (LOA_FLOWNO, LOA_REQNO, LOA_FINANCEID, LOA_FLAFLOWNO, LOA_CORNO, LOA_USERNO,
	LOA_STARTDATE, LOA_ENDDATE, LOA_LIMITDATE, LOA_OPTIME) VALUES
('LF001', 'REQ002', 'FIN01', 'FLA001', 'COR001', 'U9001', '2024-03-06', '2025-03-05', '12', '2024-03-06 09:15:00');
INSERT IGNORE INTO fsp_credit_szyq (CRE_FLOWNO, CRE_CREDITNO, CRE_REQNO, CRE_FINANCEID, CRE_USERNO) VALUES
('CF001', 'CRN001', 'REQ001', 'FIN01', 'U9001'), ('CF005', 'CRN002', 'REQ005', 'FIN01', 'U9001'),
('CF006', 'CRN002', 'REQ006', 'FIN01', 'U9001');
INSERT IGNORE INTO PB_FEE_RULE (FR_BUSINESSCODE, FR_FEETYPE, FR_RATE, FR_MINFEE, FR_MAXFEE) VALUES
('002002', '01', 0.000500, 2.00, 50.00), ('002010', '02', 0.001000, 5.00, 200.00);
INSERT IGNORE INTO fsp_cor_inf_szyq (FCI_CORNO, PCI_NAMECN, PCI_ORGCODE) VALUES ('COR001', '示例科技有限公司', 'ORG001');
INSERT IGNORE INTO fsp_cor_branch_szyq (FCB_FINANCEID, FCB_NAME) VALUES ('FIN01', '示例银行城东支行');
INSERT IGNORE INTO fsp_user (USR_ID, USR_ALIAS, USR_STT, USR_NAME) VALUES ('U9001', 'afloanmgr', '0', '客户经理甲');
INSERT IGNORE INTO fsp_cor_technology (FCT_CORNAME, FCT_SCORPCODE, FCT_ORGCODE) VALUES ('示例科技有限公司', 'TECH001', 'ORG001');
INSERT IGNORE INTO fsp_loan_apply (FLA_FLOWNO, CRE_CORNO, CRE_FINANCEID, CRE_USERNO, FLA_STARTDATA, FLA_ENDDATE, FLA_RECEIPTNO,
	FLA_BEGINRATE, FLA_APPLYLOANAMT, FLA_APPLYLOANLIMITDATE, FLA_GUATYPE, FLA_DESC, FLA_OPTIME) VALUES
('FLA001', 'COR001', 'FIN01', 'U9001', '2024-03-06', '2025-03-05', 'RCPT001', '4.35', '1000000', '12', '3', '流动资金', '2024-03-05 10:30:00');
INSERT IGNORE INTO fsp_repay_loan (RL_RAYNO, RL_LOAFLOWNO, RL_AMT, RL_DATE, RL_CORNO, RL_FINANCEID, RL_USERNO, RL_OPTIME) VALUES
('RP001', 'LF001', '200000', '2024-06-06', 'COR001', 'FIN01', 'U9001', '2024-06-06 14:00:00');
INSERT IGNORE INTO fsp_overdue_loan (OL_LOAFLOWNO, OL_AMT, OL_CORNO, OL_FINANCEID, OL_USERNO, OL_OPTIME) VALUES
('LF001', '50000', 'COR001', 'FIN01', 'U9001', '2024-06-20 09:00:00');
-- sujrbGQ: customer G001 of type 11 (granted 001001, 001002, 002001, forbidden 002001); the general limits of
-- the product types (18 苏科贷, 21 科技贷, 24 扎根贷, 29 先进制造贷) and enterprise COR002 with its own
-- 苏科贷 limit; enterprises the credit review knows (COR001 above, COR002)
INSERT IGNORE INTO PB_CSTINF_PRO (CIP_BANKID, CIP_CSTNO, CIP_BRANCHNO, CIP_CSTTYPE) VALUES ('444444', 'G001', '0101', '11');
INSERT IGNORE INTO PB_ROLEBSN (RLB_ROLENO, RLB_BSNCODE) VALUES ('11', '001001'), ('11', '001002'), ('11', '002001'), ('12', '003001');
INSERT IGNORE INTO PB_CSTBSN_FORBIDDEN (PCF_CSTNO, PCF_BSNCODE) VALUES ('G001', '002001');
INSERT IGNORE INTO fsp_req_conf_control (RCC_TYPE, RCC_ATTTIME) VALUES ('18', '3000000'), ('21', '5000000'), ('24', '2000000'), ('29', '10000000'),
('19', '1000000'), ('20', '2000000'), ('22', '1500000'), ('23', '500000'), ('25', '3000000'), ('26', '800000'), ('27', '600000'), ('28', '700000');
INSERT IGNORE INTO fsp_cor_inf_szyq (FCI_CORNO, PCI_NAMECN, PCI_ORGCODE, PCI_SKDAmt) VALUES ('COR002', '示例制造有限公司', '91320500MA1XYZ0002', '4000000');
INSERT IGNORE INTO fsp_cor_inf_szyq (FCI_CORNO, PCI_NAMECN, PCI_ORGCODE, PCI_SKDAmt, PCI_ZSDAmt, PCI_YKDAmt, PCI_KJDAmt, PCI_LSDAmt,
	PCI_MPDAmt1, PCI_ZGDAmt, PCI_GZRAmt, PCI_ZYDAmt, PCI_MPDAmt2, PCI_MPDAmt3, PCI_XJZZDAmt) VALUES ('COR003', '示例农业有限公司', '91320500MA1XYZ0004',
	'4100000', '4200000', '4300000', '4400000', '4500000', '4600000', '4700000', '4800000', '4900000', '5000000', '5100000', '5200000');
-- sujrbGQ: the transfers with other banks of account 6222000011112222
INSERT IGNORE INTO PB_TRANS_DETAIL (PTD_ACCNO, PTD_TRANDATE, PTD_TRANAMT) VALUES
('6222000011112222', '20240105', 1200.00), ('6222000011112222', '20240212', 80.50);
-- sujrb: the session-bound pages of the user-info code (window close, downloads) and a customer of
-- bank 060000 for the per-platform requests
INSERT IGNORE INTO fsp_interface_bsn_rel (IBR_BSNCODE, IBR_PAGEPATH, IBR_INTERFACE) VALUES
('jrbUserInfo', '/jrb/userInfo.html', 'jrbWindowClose'), ('jrbUserInfo', '/jrb/userInfo.html', 'jrbFileDownload'),
('jrbUserInfo', '/jrb/userInfo.html', 'jrbMultiFileDownload');
INSERT IGNORE INTO PB_CSTINF_PRO (CIP_BANKID, CIP_CSTNO, CIP_BRANCHNO) VALUES ('060000', 'P060001', '0101');
-- sujrbRZ: a finance branch (class 000001, whose demand manager role is 000004) with its roles, the
-- product serial counter; the system and service-time switches, the transfer thresholds, service hours (002001 all day, 001002
-- never), a personal-banking customer (type 11) with an account, parameters and an error text
INSERT IGNORE INTO fsp_cor_branch_szyq (FCB_FINANCEID, FCB_NAME, FCB_FINANCECLASSNO, FCB_WHOLENAME) VALUES ('F9001', '城东支行', '000001', '示例银行城东支行');
INSERT IGNORE INTO fsp_role (ROL_ID, ROL_NAME, ROL_TYPE) VALUES ('000003', '核心企业', '03'), ('000004', '需求管理员', '01');
INSERT IGNORE INTO OBJECT_MAXSN (TableName, ColumnName, MaxSerialNo) VALUES ('FSP_FINANCE_PRODUCT_SZYQ', 'FPR_FLOWNO', '20200101000000000');
INSERT IGNORE INTO PUB_SYSPAR (SPR_CODE, SPR_BANKID, SPR_TYPE, SPR_VALUE) VALUES ('PB_SYSTEM_SWITCH', '', '1', '1'), ('PB_SERVICE_TIME_SWITCH', '', '1', '1'),
('PUB_GAYAL_MIN', '', '1', '50000'), ('PUB_UNION_MIN', '', '1', '50000');
INSERT IGNORE INTO PB_SERVICE_TIME (PST_MENUCODE, PST_WORKINGDAY_BEGIN, PST_WORKINGDAY_END, PST_HOLIDAY_BEGIN, PST_HOLIDAY_END, PST_PARENTNO, PST_STATE) VALUES
('002001', '0000', '2359', '0000', '2359', NULL, '0'), ('001002', '2400', '2400', '2400', '2400', NULL, '0');
INSERT IGNORE INTO PB_CSTINF_PRO (CIP_BANKID, CIP_CSTNO, CIP_BRANCHNO, CIP_CSTTYPE, CIP_ALIAS, CIP_CTFTYPE, CIP_CTFNO) VALUES
('060000', 'R9001', '0101', '11', 'rzuser', '01', '320500199001011234');
INSERT IGNORE INTO PB_ACCINF (AIF_BANKID, AIF_ACCNO, AIF_CSTNO, AIF_OPENNODE, AIF_SIGNFLAG) VALUES ('060000', '6222900', 'R9001', '0101', '1');
INSERT IGNORE INTO PUB_APPPAR (APR_CODE, APR_LANGUAGE, APR_VALUE, APR_SHOWMSG) VALUES ('CERT_TYPE', 'ZH_CN', '01', '身份证'), ('CERT_TYPE', 'ZH_CN', '02', '护照');
INSERT IGNORE INTO PUB_ERRCODE (ERC_ERRCODE, ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE) VALUES ('EBPB0000', 'ZH_CN', '用户不存在', '0', NULL);
-- web: a customer's icon for the download from the database (webIconDownload)
INSERT IGNORE INTO PB_CST_ICON (CIP_CSTNO, CIP_UPDATE, CIP_ICON) VALUES ('WEB001', '20240101120000', 'GIF89a-icon');
-- loaf: the sequence of the audit log ids (PUB_AUDIT_LOG)
INSERT IGNORE INTO SEQUENCE_NO (SEQ_NAME, SEQ_VALUE) VALUES ('PUB_LOG_NO', 0);
-- action: accounts with their MAC (MD5 of number, name and balance); a company's data, the credit formulas and the
-- values of their factors; admission thresholds (head office; branch ACTB001; product ACTP001) and ACTB001's
-- setting to return refused applications ('11' = '0')
INSERT IGNORE INTO ACT_ACCOUNT (ACC_NO, ACC_NAME, ACC_BALANCE, ACC_MAC) VALUES
	('6222000011112222', '张三', 15000.00, '35ae9e262ddea9bc3640fd67734415ac'),
	('6222000033334444', '李四', 320.50, '174f61e63163a89a31f4fb2a0a18e888'),
	('6222000077778888', '赵六', 0.00, 'd3217d78c1eb32927b8e0c8697e73f8e');
INSERT IGNORE INTO fsp_cor_inf_szyq (FCI_CORNO, PCI_NAMECN, PCI_ORGCODE, PCI_ORGANCODEEP, PCI_REGCAP, PCI_COMCOUNT, PCI_SOCCOUNT) VALUES
	('ACTC001', '海港科技有限公司', 'ACTORG001', 'ACTEP001', '5000000', '120', '100'),
	('ACTC002', '山城贸易有限公司', 'ACTORG002', 'ACTEP002', '2000000', '15', '12');
INSERT IGNORE INTO credit_corinf_snap (seq_no, FCI_CORNO, cl, cl1) VALUES ('ACTSNAP001', 'ACTC001', '3000000', '1000000');
INSERT IGNORE INTO data_import_details_financialdata (FID_ORGCODE, FID_ORGANCODEEP, FID_CORNAME, FID_YEAR, FID_STT, FID_TOTALACCESTS,
	FID_PAIDINCAPITAL, FID_OPERATINGINCOME, FID_NETPROFITS) VALUES
	('ACTORG001', 'ACTEP001', '海港科技有限公司', '2023', '0', '9000000', '5000000', '6000000', '800000'),
	('ACTORG001', 'ACTEP001', '海港科技有限公司', '2022', '0', '8000000', '5000000', '5000000', '500000'),
	('ACTORG002', 'ACTEP002', '山城贸易有限公司', '2023', '0', '3000000', '2000000', '1500000', '100000');
INSERT IGNORE INTO data_import_details_corcmaf (CMA_ORGCODE, CMA_ORGANCODEEP, CMA_CORNAME, CMA_QUELIFICATIONTYPE, CMA_STT, CMA_QUELIFICATIONSTT)
	VALUES ('ACTORG001', 'ACTEP001', '海港科技有限公司', 'Q1', '0', '0');
INSERT IGNORE INTO fsp_cor_base_info (FCBI_ORGCODE, FCBI_ORGANCODEEP, FCBI_CORNAME, FCBI_EMERGINGINDUSTRY) VALUES
	('ACTORG001', 'ACTEP001', '海港科技有限公司', '1'), ('ACTORG002', 'ACTEP002', '山城贸易有限公司', '0');
INSERT IGNORE INTO credit_score (cs_corNo, scoreinfo_rating) VALUES ('ACTC001', 'A');
INSERT IGNORE INTO engine_credit_decision_apppar (CDA_FLOWNO, CDA_TYPE, CDA_DESIGNTYPE, CDA_DESIGNFORMULAS, CDA_ISPUTAWAY, CDA_FINANCEID, CDA_PROFLOWNO) VALUES
	('ACTF001', '1', 1, '(REGCAPITAL*0.1+NETPROFITS)*RATINGRATE', '1', NULL, NULL),
	('ACTF002', '1', 2, '12*EMERGRATE', '1', NULL, NULL),
	('ACTF003', '1', 3, '0.05/QUALIRATE', '1', NULL, NULL),
	('ACTF004', '7', 1, '(TOTALCREDITAMT-CREDITAMT)*RATINGRATE', '1', 'ACTB001', 'ACTP001');
INSERT IGNORE INTO engine_credit_decision_expression (CDE_CDAFLOWNO, CDE_TYPE, CDE_ALIAS, CDE_NAME, CDE_CODE, CDE_VALUE) VALUES
	('ACTF001', '14', 'RATINGRATE', 'A', 'A', '1.2'), ('ACTF001', '14', 'RATINGRATE', 'B', 'B', '1'), ('ACTF001', '14', 'RATINGRATE', 'C', 'C', '0.8'),
	('ACTF002', '7', 'EMERGRATE', '新兴产业', '1', '1.2'), ('ACTF002', '7', 'EMERGRATE', '传统产业', '0', '1'),
	('ACTF003', '4', 'QUALIRATE', '一级资质', 'Q1', '1.25'), ('ACTF003', '4', 'QUALIRATE', '二级资质', 'Q2', '1.1'),
	('ACTF004', '14', 'RATINGRATE', 'A', 'A', '1.2'), ('ACTF004', '14', 'RATINGRATE', 'B', 'B', '1');
INSERT IGNORE INTO ENGINE_ACCESS_AUDIT_APPPAR (ATR_FLOWNO, ATR_TYPE, ATR_STT, ATR_FINANCEID, ATR_PROFLOWNO, ATR_CREDITSCORE,
	ATR_COMNUMBER, ATR_SOCIALNUMBER, ATR_REGISTCAPITAL, ATR_LEVERAGE, ATR_INDUSTRY) VALUES
	('ACTA001', '1', '0', NULL, NULL, '60', '10', '5', '1000000', '0.7', NULL),
	('ACTA002', '2', '0', 'ACTB001', NULL, '70', NULL, NULL, NULL, NULL, 'I01,I02'),
	('ACTA003', '3', '0', NULL, 'ACTP001', NULL, NULL, NULL, '3000000', NULL, NULL);
INSERT IGNORE INTO fsp_req_conf_control (RCC_TYPE, RCC_FINANCEID, RCC_ATTTIME) VALUES ('11', 'ACTB001', '0');
-- sujrb: a customer with two accounts for the sujrb cache; the display of BANK_TYPE 1 (getAppByCode) and the
-- certificate fee (payCertFee)
INSERT IGNORE INTO PB_CSTINF_PRO (CIP_BANKID, CIP_CSTNO, CIP_BRANCHNO, CIP_NAMECN, CIP_MOBILE, CIP_CTFTYPE, CIP_CTFNO) VALUES
('060000', 'S9001', '0101', '钱七', '13900000001', '01', '320500198001011111');
INSERT IGNORE INTO PB_ACCINF (AIF_BANKID, AIF_ACCNO, AIF_CSTNO, AIF_OPENNODE, AIF_SIGNFLAG, AIF_ACCTYPE, AIF_ALIAS, AIF_STT, AIF_CRYTYPE, AIF_OPENBRANCH) VALUES
('060000', '6222950', 'S9001', '0101', '1', '0', '工资卡', '0', '01', '城东支行'),
('060000', '6222951', 'S9001', '0101', '0', '1', '定期', '0', '01', '城东支行');
INSERT IGNORE INTO PUB_APPPAR (APR_CODE, APR_LANGUAGE, APR_VALUE, APR_SHOWMSG) VALUES ('BANK_TYPE', 'ZH_CN', '0', '行内'), ('BANK_TYPE', 'ZH_CN', '1', '行外');
INSERT IGNORE INTO PUB_SYSPAR (SPR_CODE, SPR_BANKID, SPR_TYPE, SPR_VALUE) VALUES ('IM_CERT_FEE', '', '0', '20');
-- sujrb: a product on sale at branch F9001 and the guarantee kinds (category 3) for batch types 8 and 9
INSERT IGNORE INTO fsp_finance_product_szyq (FPR_FLOWNO, FPR_PRONAME, FPR_FINANCEID, FPR_STT) VALUES ('PRD9001', '科技贷', 'F9001', '2');
INSERT IGNORE INTO data_dictionary (CODE, NAME, CATEGORY) VALUES ('01', '信用', '3'), ('02', '保证', '3');
-- sujrbRZ: a personal-banking customer (alias rzacct) with name, mobile and two accounts, a debit card (101, 19
-- digits) and a credit card (16 digits), that the logon puts into the session (pbSessionCtx)
INSERT IGNORE INTO PB_CSTINF_PRO (CIP_BANKID, CIP_CSTNO, CIP_BRANCHNO, CIP_CSTTYPE, CIP_ALIAS, CIP_NAMECN, CIP_MOBILE, CIP_CTFTYPE, CIP_CTFNO) VALUES
('060000', 'R9002', '0101', '11', 'rzacct', '张三', '13800000001', '01', '320500199002021234');
INSERT IGNORE INTO PB_ACCINF (AIF_BANKID, AIF_ACCNO, AIF_CSTNO, AIF_OPENNODE, AIF_SIGNFLAG, AIF_ACCTYPE, AIF_ALIAS, AIF_STT, AIF_CRYTYPE, AIF_OPENBRANCH) VALUES
('060000', '6222020200112233445', 'R9002', '706660200', '1', '101', '工资卡', '0', '01', '城东支行'),
('060000', '4367420011223344', 'R9002', '0102', '1', '141', '', '0', '01', '城西支行');
