/*
 * Verifies a licence signature with MD5withRSA: a Base64 X.509 RSA public key, or
 * LicenceKey.getCCPubKey() when pubKeyText is null, checks the Base64-decoded signature over
 * plainlic. Any failure, including bad Base64 or bad key data, prints a stack trace and returns
 * false.
 */
package com.zentario.core.service;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class LicenceCheck {

    public static boolean verify(byte[] pubKeyText,String plainlic,byte[] signlic) {
        try {
            PublicKey pubKey;
            if (null == pubKeyText){
                pubKeyText = LicenceKey.getCCPubKey();
            }
            X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(
                    Base64.getDecoder().decode(pubKeyText));

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            pubKey = keyFactory.generatePublic(bobPubKeySpec);

            // 验证签名
            byte[] signed = Base64.getDecoder().decode(signlic);
            Signature signatureChecker= Signature.getInstance("MD5withRSA"); //创建与算法相关联的Signature对象
            signatureChecker.initVerify(pubKey); //初始化验证者，即设置用于验证此签名的公钥。
            // getBytes uses the platform default charset, so non-ASCII licence text verifies only
            // if the signer encoded it the same way.
            signatureChecker.update(plainlic.getBytes());
            if(!signatureChecker.verify(signed)){
                return false;
            }
        } catch (Throwable e) {
            System.out.println("校验签名失败");
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
