/*
 * Hand-written TriggerFunction2 shaped like the generated triggers: doTrigger starts from a
 * success result, and when a user is set it prints the alias and throws a BusiException naming the
 * user, which its own catch turns into an error message and an early return without record_new.
 * main prints a string URL-encoded twice, so "<" becomes %3C and then %253C.
 */
package com.zentario.core.trigger;

import com.zentario.core.service.ServiceResult;
import com.g3cloud.common.UserInfo;
import com.zentario.core.BusiException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Test implements TriggerFunction2 {

    private UserInfo userInfo; //当前登录用户信息

    //注入当前登录用户信息
    public Test(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    //触发器主体实现代码
    @Override
    public ServiceResult doTrigger(Map record_old, Map record_new) {
        System.out.println("******Trigger  begin*******");
        ServiceResult trigger = new ServiceResult();
        trigger.setSuccess(true);
        trigger.setRtnInfo("执行成功！");
        try {
            //userInfo 是登录用户变量，可能为空
            if (userInfo != null) {
                System.out.println(userInfo.getAlias());
                throw new BusiException("当前用户是:" + userInfo.getUserName());
            }
        } catch (Exception e) {
            trigger.addErrorMessage("提示：" + e.toString().trim());
            return trigger;
        }
        // Reached only when userInfo is null.
        trigger.put("record_new", record_new);
        System.out.println("******Trigger  end  *******");
        return trigger;
    }

    public static void main(String args[]) throws UnsupportedEncodingException {
        String sj = "<script>alert(1)</script>";
        String s = URLEncoder.encode(sj,"utf-8");
        System.out.println("===>"+ URLEncoder.encode(s,"utf-8"));
    }

}
