package com.zentario.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.g3cloud.common.UserInfo;
import com.zentario.core.service.ServiceResult;
import com.zentario.core.trigger.TriggerFunction2;
import com.zentario.core.trigger.TriggerInvoker;

/**
 * Does the host's part for one record trigger: compiles the trigger in a file (version "2"), runs
 * it on a new record made from field=value pairs, as for an insert, and prints the result.
 */
public class TriggerExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: TriggerExample TRIGGER_FILE [field=value ...]");
			System.exit(2);
		}
		String triggerSrc = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		Map<String, Object> record = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			record.put(pair[0], pair.length > 1 ? pair[1] : null);
		}
		UserInfo user = new UserInfo("1", "example", "Example User");
		TriggerFunction2 trigger = new TriggerInvoker().newFunction(user, "DiscountTrigger", triggerSrc, "2");
		ServiceResult result = trigger.doTrigger(null, record);
		System.out.println("success: " + result.isSuccess());
		System.out.println("info: " + result.getRtnInfo());
		System.out.println("errors: " + result.getErrorMessages());
		System.out.println("record_new: " + result.get("record_new"));
		System.exit(0);
	}
}
