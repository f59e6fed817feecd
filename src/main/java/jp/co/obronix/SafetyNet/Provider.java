package jp.co.obronix.SafetyNet;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class Provider {

	private int state;					// 0: not sent, 1: success, 2: failure, 3: request build error
	private String result;				// success result data.
	private String error;				// error message.
	private Activity activity;
	private final Random random = new SecureRandom();
	
	// constructor.
	public Provider(Activity activity, String apiKey) {
		this.activity = activity;
		// The request is sent as soon as the object is built. Results arrive later on the
		// listeners, so callers poll getState() until it leaves 0.
		requestAttestation(apiKey);
	}
	
	// build request data.
	private byte[] buildRequest(String nonce) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// The request is 24 random bytes followed by the nonce text. A 24-character prefix plus 13
		// millisecond digits gives 37 bytes, for a 61-byte request.
		byte[] randomBytes = new byte[24];
		random.nextBytes(randomBytes);
		try {
			bytes.write(randomBytes);
			bytes.write(nonce.getBytes());
		} catch(IOException e) {
			error = "Error: " + e.getMessage();
			return null;
		}   

		return bytes.toByteArray();
    }

	// send request.
	void requestAttestation(String apiKey) {

		Log.i("SafetyNet.Provider", "Sending SafetyNet API request.");
        
		// The current time makes the text part differ on each request.
		String nonce = "jp.co.obronix.SafetyNet:" + System.currentTimeMillis();
		byte[] data = buildRequest(nonce);

		// Only a write failure in buildRequest lands here, and error is already set.
		if (data == null) {
			state = 3;
		} else {
			SafetyNetClient client = SafetyNet.getClient(activity);
			Task<SafetyNetApi.AttestationResponse> task = client.attest(data, apiKey);
			// Passing the activity ties both listeners to its lifecycle, so they are removed when
			// it stops; if that happens before a reply arrives, state stays 0.
			task.addOnSuccessListener(activity, successListener)
				.addOnFailureListener(activity, failureListener);
		}
	}

	// Success listener.
	private OnSuccessListener<SafetyNetApi.AttestationResponse> successListener =
	new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
			@Override
			public void onSuccess(SafetyNetApi.AttestationResponse response) {

				// Indicates communication with the service was successful.
				// You need to parse the response to check device attestation.
				result = response.getJwsResult();
				// The result is stored unverified and must still be parsed and checked.
				state = 1;
			}
		};

	// Failure listener.
	private OnFailureListener failureListener =
		new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// An error occurred while communicating with the service.
				result = null;
				// Only ApiException carries a status code, which is turned into a readable name.
				if (e instanceof ApiException) {
					// An error with the SafetyNet API occurred.
					ApiException apiException = (ApiException) e;
					error = "Error: " +
							CommonStatusCodes.getStatusCodeString(apiException.getStatusCode())
							+ ": " + apiException.getStatusMessage();
				} else {
					// A different, unknown type of error occurred.
					error = "Error: " + e.getMessage();
				}
				state = 2;
			}
		};
		
	// return error message.
	public String getError() { return error; }
	// return result data.
	public String getResult() { return result; }
	// return state.
	public int getState() { return state; }
}
