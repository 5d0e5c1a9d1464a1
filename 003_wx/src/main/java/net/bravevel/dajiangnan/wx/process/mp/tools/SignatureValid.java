/*
 * Checks a request signature: the configured token, timestamp and nonce are sorted as strings,
 * joined, hashed with SHA-1 and compared with the given signature.
 */
package net.bravevel.dajiangnan.wx.process.mp.tools;

import com.aspire.nm.component.commonUtil.secret.secret.SecretUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravevel.dajiangnan.wx.constants.Config;

import org.apache.commons.lang3.StringUtils;

public class SignatureValid {
	
	public static boolean valid(String signature,String timestamp,String nonce){
		// An empty or null signature, timestamp or nonce fails at once, before any hashing.
		if(StringUtils.isEmpty(signature) || StringUtils.isEmpty(timestamp)||
				StringUtils.isEmpty(nonce)){
			return false;
		}
		
		List<String> params = new ArrayList<String>();
		params.add(Config.token);
		params.add(timestamp);
		params.add(nonce);
		//排序
		Collections.sort(params, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		//签名
		String tmpStr = SecretUtil.Sha1Encode(params.get(0) + params.get(1) + params.get(2));
		
		//比对
		if(signature.equals(tmpStr)){
			return true;
		}
		
		return false;
	}

}
