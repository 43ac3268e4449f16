/*
 * Holds a list of third-party accounts read from JSON and finds one by account type. onGetData,
 * the transform callback, reads the "link_accounts" array and builds one account per object entry.
 * It then replaces the whole list, and getAccountWithType scans that list.
 */
package com.branelin.authcore;

import com.base.IPublic;
import com.branelin.core.transform.BranelinTransformTargetAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKLinkedAccount implements IPublic,BranelinTransformTargetAction {


    List<BranelinSDKThirdPartyAccount> accounts;

    public BranelinSDKLinkedAccount(){
        accounts=new ArrayList<>();
    }


    /**
     * Matches by enum identity and returns the first hit, so a later entry with the same type is
     * never returned. Returns null for a null type or no match.
     */
    public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType accountType){
        if (accountType!=null && accounts!=null){
            for (BranelinSDKThirdPartyAccount account:accounts) {
                if (account.getType()==accountType){
                    return account;
                }
            }
        }
        return null;
    }

    @Override
    public void onGetData(JSONObject data, Map<String, Object> srcData) {
        // A null payload returns here and keeps the previous list; any non-null payload replaces
        // it, with an empty list if "link_accounts" is absent.
        if (data==null) return;
        JSONArray jsonArray = data.optJSONArray("link_accounts");
        List<BranelinSDKThirdPartyAccount> result=new ArrayList<>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                Object o = jsonArray.opt(i);
                // Entries that are not objects are skipped; for example, an array holding one
                // object and one string yields a single account.
                if (o!=null && o instanceof JSONObject){
                    BranelinSDKThirdPartyAccount linkedAccount=new BranelinSDKThirdPartyAccount();
                    JSONObject jsonObject= (JSONObject) o;
                    // A missing "type" or "id" falls back to an empty string before parsing or
                    // storing.
                    linkedAccount.type=BranelinSDKAccountType.parse(jsonObject.optString("type",""));
                    linkedAccount.id= jsonObject.optString("id","");
                    result.add(linkedAccount);
                }
            }
        }
        accounts=result;
    }
}
