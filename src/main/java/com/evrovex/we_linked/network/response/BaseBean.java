/*
 * Common envelope for server replies: Gson fills msg and retcode by field name, each response
 * subclass adds its own data field, and callers check the status with checkNetResult before
 * reading data.
 */
package com.evrovex.we_linked.network.response;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovex.we_linked.R;

public class BaseBean {

    private String msg;
    private String retcode;

    public boolean checkNetResult(Context context){
        // Only the exact string "0" counts as success. Any other code shows a long toast with the
        // server message, or the generic network error text when msg is null or empty, and returns
        // false.
        if(!this.retcode.equals("0") ){
            if( !TextUtils.isEmpty(msg)){
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
            }
            return false;
        } else {
            return true;
        }
    }

    public String getMsg(){
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRetcode() {
        return retcode;
    }

    public void setRetcode(String retcode) {
        this.retcode = retcode;
    }
}
