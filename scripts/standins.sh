#!/bin/bash
# Starts the stand-ins of the outside servers (stubs/com/aldarex/standin) on this machine, each on
# the port the settings and properties point at, for the running program (the tests start their
# own). Logs go to target/standins/; stop them with: pkill -f com.aldarex.standin
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/standins.cp
CP=target/classes:$(cat target/standins.cp)
mkdir -p target/standins
start() {
	nohup java -cp "$CP" "com.aldarex.standin.$1" "${@:2}" > "target/standins/$1.log" 2>&1 &
}
start action.AutoTaskServer
start action.BankGatewayServer
start action.HostServer
start action.ThirdAppServer
start action.GzrPlatformServer 18116 perbankGzr gzrActionSecret01
start credit.CreditWsServer 18140 stubs/com/aldarex/standin/credit/CreditWsServer.json
start credit.YqqfWsServer 18141 stubs/com/aldarex/standin/credit/YqqfWsServer.json
start credit.UnifiedAuthServer 18142 stubs/com/aldarex/standin/credit/UnifiedAuthServer.json
start credit.CorInfoServer 18143 stubs/com/aldarex/standin/credit/CorInfoServer.json
start credit.QiXinServer 18144 stubs/com/aldarex/standin/credit/QiXinServer.json
start platform.SmsPlatformServer
start platform.SmsGatewayServer
start sujrbGQ.CreditReviewServer 18170 stubs/com/aldarex/standin/sujrbGQ/CreditReviewServer.json
start sujrbGQ.EquityPlatformServer
start sujrbRZ.MailServer
start net.LoopbackFtpServer perbank perbank target/standins/ftp 18133 18160
start net.LoopbackSftpServer perbank perbank target/standins/sftp 18134 18114
