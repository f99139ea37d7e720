/*
 * Wraps one AmazonS3 client to move bucket objects to and from strings, files, streams and
 * Gson-parsed objects. The raw downloadObject lets SDK exceptions escape, and saveAs passes them
 * on too. The typed download and every upload method catch failures, log them and return
 * Optional.empty or false. String uploads are encoded to bytes and go through the stream overload,
 * the only method that builds a PutObjectRequest, while files go straight to putObject.
 */
package au.com.brivozo.sdk.plugin.core.drive;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.StorageClass;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AwsS3Client {

	static Logger logger = LoggerFactory.getLogger(AwsS3Client.class);
	
	private AmazonS3 s3Client;

	/**
	 * Default constructor to aws s3services with credentials resolved by the
	 * default provider chain (environment variables, ~/.aws/credentials, ...)
	 */
	public AwsS3Client() {
		AWSCredentialsProvider provider = new DefaultAWSCredentialsProviderChain();
		// The region is fixed here, so every instance talks to ap-southeast-2 whatever the
		// environment configures.
		this.s3Client = AmazonS3ClientBuilder.standard().withCredentials(provider).withRegion(Regions.AP_SOUTHEAST_2)
				.build();
	}

	/**
	 * Download a single object from the bucket
	 */
	public S3Object downloadObject(String bucketName, String objectKey) {

		logger.debug("---> Downloading an object {}", objectKey);

		S3Object fullObject = s3Client.getObject(new GetObjectRequest(bucketName, objectKey));

		logger.debug("<--- Download successful. Content-Type: {}", fullObject.getObjectMetadata().getContentType());

		return fullObject;

	}

	/**
	 * Returns the given file after the whole object is copied into it, or null if copying throws
	 * IOException; download errors are not caught here.
	 */
	public File saveAs(String bucketName, String objectKey, File f) {

		S3Object s3Object = downloadObject(bucketName, objectKey);
		InputStream inputStream = s3Object.getObjectContent();

		try {
			FileUtils.copyInputStreamToFile(inputStream, f);
			inputStream.close();
		} catch (IOException e) {
			return null;
		}

		return f;
	}


	public <T> Optional<T> downloadObject(String bucketName, String objectKey, Class<T> clazz) {
		

		// try-with-resources closes the S3Object and releases its HTTP connection even when
		// reading or parsing throws.
		try (S3Object s3Object = downloadObject(bucketName, objectKey)) {
			String json = IOUtils.toString(s3Object.getObjectContent(), StandardCharsets.UTF_8.name());
			Gson gson = new Gson();
			// An empty body makes fromJson return null, so Optional.of throws and the Throwable
			// branch below returns empty.
			return Optional.of(gson.fromJson(json, clazz));
			
		} catch (IOException e) {
			logger.error("parsing failed {}", e.getMessage());				
			return Optional.empty();
		}
		catch( Throwable e) {
			// missing objects (404) are expected and not logged
			if(e.getMessage() == null || !e.getMessage().contains("404")) {
				// The filter is a substring test on the message text, and a null message is always
				// logged.
				logger.error("s3:://{}/{} => {}", bucketName, objectKey, e.getMessage());
			}
			return Optional.empty();
		}
	}

	public boolean uploadObject(String bucketName, String objectKey, String json) {
		return uploadObject(bucketName, objectKey, json, StorageClass.Standard);
	}

	public boolean uploadFile(String bucketName, String objectKey, File file) {

		try { 
			s3Client.putObject(bucketName, objectKey, file);
		}
		catch(Throwable e) {
			logger.error("{}", e.getMessage());
			return false;
		}
		
		return true;
		
	}
	
	public boolean uploadObject(String bucketName, String objectKey, String json, StorageClass storageClass) {

		byte[] contentAsBytes = new byte[0];
		try {
			// Encoding first puts the exact byte count into the metadata; without a content length
			// the SDK would buffer the whole stream in memory to measure it.
			contentAsBytes = json.getBytes("UTF-8");

			ByteArrayInputStream contentsAsStream = new ByteArrayInputStream(contentAsBytes);
			ObjectMetadata md = new ObjectMetadata();
			md.setContentLength(contentAsBytes.length);
			
			return uploadObject(bucketName, objectKey, contentsAsStream, md, storageClass);
		} 
		catch (Throwable e) {
			logger.error("{} {} => {}", bucketName, objectKey, e.getMessage());
			return false;
		}
		
	}

	public boolean uploadObject(String bucketName, String objectKey, InputStream inputStream, ObjectMetadata metadata,
			StorageClass storageClass) {
		try {

			PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, inputStream, metadata);
			// A null storage class leaves the field unset, so S3 applies its default class.
			if (null != storageClass) {
				request.withStorageClass(storageClass);
			}

			logger.debug("---> Uploading an object s3://{}/{}", bucketName, objectKey);
			s3Client.putObject(request);
			logger.debug("<--- Upload successful.", objectKey);
			
		} catch (AmazonServiceException e) {

			// AmazonServiceException means S3 received the request and rejected it; the broader
			// catch below covers client-side and network failures.
			logger.error("s3://{}/{} => ERROR: {}", bucketName, objectKey, e.getMessage());
			return false;
			
		} 
		catch (Throwable e) {
			logger.error("Amazon S3 couldn't be contacted for a response, or the client. " + e.getMessage());
			
			return false;
		}
		return true;

	}
}
