package com.valbevan.vssmobile.s3;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Holds the AWS clients for the alarm table and the alarm pictures, each built on first use.
 * MainActivity makes one at start-up (MainActivity.clientManager); DynamoDBManager and S3 use it.
 * All AWS settings are here.
 */
public class AmazonClientManager {

	public static String DYNAMODB_ENDPOINT = "http://dynamodb.us-east-1.amazonaws.com";
	public static String S3_ENDPOINT = "http://s3.amazonaws.com";
	public static String ALARM_TABLE = "vss_alarm";
	public static String PICTURE_BUCKET = "vss-alarm-pictures";
	public static String ACCESS_KEY_ID = "VSSMOBILEACCESSKEY";
	public static String SECRET_KEY = "vssmobile-secret-key";

	private AmazonDynamoDBClient ddb = null;
	private AmazonS3Client s3Client = null;

	public synchronized AmazonDynamoDBClient ddb() {
		if (ddb == null) {
			ddb = new AmazonDynamoDBClient(new BasicAWSCredentials(ACCESS_KEY_ID, SECRET_KEY));
			ddb.setEndpoint(DYNAMODB_ENDPOINT);
		}
		return ddb;
	}

	public synchronized AmazonS3Client s3() {
		if (s3Client == null) {
			// Signature V4: the default S3 signer needs javax.xml.bind, which Android does not have.
			s3Client = new AmazonS3Client(new BasicAWSCredentials(ACCESS_KEY_ID, SECRET_KEY),
					new ClientConfiguration().withSignerOverride("AWSS3V4SignerType"));
			s3Client.setEndpoint(S3_ENDPOINT);
			// Bucket in the path (http://host/bucket/key), not in the host name.
			s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
		}
		return s3Client;
	}
}
