// Stand-in for Google Play services' SafetyNet attestation, which no machine here has: a Robolectric
// shadow of SafetyNetClient.attest that answers from what it is sent, with an unsigned JWS.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Base64;

@Implements(SafetyNetClient.class)
public class ShadowSafetyNetClient {

	@Implementation
	protected Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
		if (apiKey == null || apiKey.isEmpty()) {
			return Tasks.forException(new ApiException(
					new Status(CommonStatusCodes.DEVELOPER_ERROR, "API key is missing")));
		}
		// Only nonce and timestampMs here; the real attestation payload also carries package and
		// integrity fields.
		String payload = "{\"nonce\":\"" + Base64.getEncoder().encodeToString(nonce)
				+ "\",\"timestampMs\":" + System.currentTimeMillis() + "}";
		final String jws = encode("{\"alg\":\"none\"}") + "." + encode(payload) + ".";
		return Tasks.forResult(new SafetyNetApi.AttestationResponse() {
			@Override
			public String getJwsResult() { return jws; }
		});
	}

	private static String encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes());
	}
}
