package com.valbevan.vssmobile.s3;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.valbevan.vssmobile.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm table, keyed by devicesn (hash) and alarmtime (range, UTC text). Pages hold at most
 * PAGE_SIZE items, newest first; a null last evaluated key marks the last one. Pass a null start
 * key for the first page and the previous page's last evaluated key for the next.
 */
public class DynamoDBManager {

	private static final int PAGE_SIZE = 5;

	/**
	 * An empty devicesn (no device chosen) scans the table for the alarms of the given devices
	 * instead. The filter applies after the page limit, so a short page may still have a next one.
	 */
	public static QueryResult getListByDevice(Map<String, AttributeValue> exclusiveStartKey, String devicesn,
			List<String> devices) {
		if (devicesn.equals("")) {
			Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
			StringBuilder names = new StringBuilder();
			for (String sn : devices) {
				names.append(names.length() == 0 ? ":d" : ", :d").append(values.size());
				values.put(":d" + values.size(), new AttributeValue().withS(sn));
			}
			ScanRequest scanRequest = new ScanRequest()
					.withTableName(AmazonClientManager.ALARM_TABLE)
					.withFilterExpression("devicesn IN (" + names + ")")
					.withExpressionAttributeValues(values)
					.withLimit(PAGE_SIZE)
					.withExclusiveStartKey(exclusiveStartKey);
			ScanResult scanResult = MainActivity.clientManager.ddb().scan(scanRequest);
			return new QueryResult()
					.withItems(scanResult.getItems())
					.withCount(scanResult.getCount())
					.withLastEvaluatedKey(scanResult.getLastEvaluatedKey());
		}
		Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
		values.put(":d", new AttributeValue().withS(devicesn));
		return query("devicesn = :d", values, exclusiveStartKey);
	}

	/**
	 * Alarms of the device between begin and end inclusive (UTC, "yyyy-MM-dd HH:mm:00").
	 */
	public static QueryResult getListWithTimeByDevice(String devicesn, String begin, String end,
			Map<String, AttributeValue> exclusiveStartKey) {
		Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
		values.put(":d", new AttributeValue().withS(devicesn));
		values.put(":b", new AttributeValue().withS(begin));
		values.put(":e", new AttributeValue().withS(end));
		return query("devicesn = :d AND alarmtime BETWEEN :b AND :e", values, exclusiveStartKey);
	}

	private static QueryResult query(String condition, Map<String, AttributeValue> values,
			Map<String, AttributeValue> exclusiveStartKey) {
		QueryRequest queryRequest = new QueryRequest()
				.withTableName(AmazonClientManager.ALARM_TABLE)
				.withKeyConditionExpression(condition)
				.withExpressionAttributeValues(values)
				.withLimit(PAGE_SIZE)
				.withScanIndexForward(false)
				.withExclusiveStartKey(exclusiveStartKey);
		return MainActivity.clientManager.ddb().query(queryRequest);
	}

	/**
	 * Marks the alarm read: status becomes 1.
	 */
	public static void updateStatus(String devicesn, String alarmtime) {
		Map<String, String> names = new HashMap<String, String>();
		names.put("#st", "status");
		Map<String, AttributeValue> values = new HashMap<String, AttributeValue>();
		values.put(":s", new AttributeValue().withN("1"));
		UpdateItemRequest updateItemRequest = new UpdateItemRequest()
				.withTableName(AmazonClientManager.ALARM_TABLE)
				.withKey(key(devicesn, alarmtime))
				.withUpdateExpression("SET #st = :s")
				.withExpressionAttributeNames(names)
				.withExpressionAttributeValues(values);
		MainActivity.clientManager.ddb().updateItem(updateItemRequest);
	}

	/**
	 * Note the argument order: alarm time first, then the device.
	 */
	public static void deleteItem(String alarmtime, String devicesn) {
		DeleteItemRequest deleteItemRequest = new DeleteItemRequest()
				.withTableName(AmazonClientManager.ALARM_TABLE)
				.withKey(key(devicesn, alarmtime));
		MainActivity.clientManager.ddb().deleteItem(deleteItemRequest);
	}

	private static Map<String, AttributeValue> key(String devicesn, String alarmtime) {
		Map<String, AttributeValue> key = new HashMap<String, AttributeValue>();
		key.put("devicesn", new AttributeValue().withS(devicesn));
		key.put("alarmtime", new AttributeValue().withS(alarmtime));
		return key;
	}
}
