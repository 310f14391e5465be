#!/bin/bash
# Installs Debian's fonts-wqy-zenhei if missing: a font whose family name (for Locale.CHINA) is not
# Latin, which VerifyImageTwoDisplayServlet draws its captcha with. Safe to run again.
set -e
if ! fc-list 2>/dev/null | grep -qi wqy; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq fonts-wqy-zenhei >/dev/null
fi
