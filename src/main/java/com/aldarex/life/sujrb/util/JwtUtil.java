package com.aldarex.life.sujrb.util;

import com.alibaba.fastjson.JSON;
import com.aldarex.life.credit.util.RsaUtils;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.UUID;

/**
 * Login token: a JWT signed RS256 whose "user" claim holds the user as JSON. Keys are Base64 text
 * (private PKCS#8, public X.509), as RsaUtils reads them.
 */
public class JwtUtil {

	private static final String USER_CLAIM = "user";

	/**
	 * A token for user valid for expireMinutes.
	 */
	public static String generateToken(UserInfo user, String privateKey, int expireMinutes)
			throws InvalidKeySpecException, NoSuchAlgorithmException {
		return Jwts.builder()
				.claim(USER_CLAIM, JSON.toJSONString(user))
				.setId(UUID.randomUUID().toString())
				.setExpiration(new Date(System.currentTimeMillis() + expireMinutes * 60000L))
				.signWith(SignatureAlgorithm.RS256, RsaUtils.getPrivateKey(privateKey))
				.compact();
	}

	/**
	 * Checks the signature and expiry (io.jsonwebtoken.ExpiredJwtException, whose claims the
	 * callers still read) and returns the payload.
	 */
	public static <T> Payload<T> getInfoFromToken(String token, String publicKey, Class<T> userType)
			throws InvalidKeySpecException, NoSuchAlgorithmException {
		Claims body = Jwts.parser().setSigningKey(RsaUtils.getPublicKey(publicKey))
				.parseClaimsJws(token).getBody();
		Payload<T> payload = new Payload<T>();
		payload.setId(body.getId());
		payload.setUserInfo(JsonUtils.toBean(body.get(USER_CLAIM).toString(), userType));
		payload.setExpiration(body.getExpiration());
		return payload;
	}
}
