/*
 * Stores one Login object in the private "login" preferences file: the object is Java-serialized,
 * the bytes are Base64-encoded, and the text is saved under the "login" key. getLogin reverses
 * those steps, and clearSP empties the file.
 */
package com.callerix.cloudclassroom_nxwy.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.callerix.cloudclassroom_nxwy.bean.Login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtil {

    private Activity ctx;

    public SPUtil(Activity ctx) {
        this.ctx = ctx;
    }

    public void saveLogin(Login login) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Login must be Serializable; otherwise writeObject throws NotSerializableException,
            // an IOException, so the catch below prints it and nothing is saved.
            oos.writeObject(login);
            SharedPreferences.Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
            ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
            editor.putString("login", new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
            // commit writes synchronously, so a getLogin call right after this sees the new value.
            editor.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Login getLogin() {
        String s = ctx.getSharedPreferences("login", Context.MODE_PRIVATE).getString("login", "");
        // When nothing is saved, including after clearSP, the result is null.
        if (TextUtils.isEmpty(s))
            return null;
        Login login = null;
        try {
            byte[] bytes = Base64.decode(s.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            login = (Login) ois.readObject();
            ois.close();
            return login;
        } catch (IOException e) {
            return login;
        } catch (ClassNotFoundException e) {
            return login;
        }
    }

    public void clearSP() {
        ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
