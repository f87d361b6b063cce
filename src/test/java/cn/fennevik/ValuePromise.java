/*
 * Records a promise's outcome in public fields. resolve stores the value, and every reject
 * overload ends in reject(code, message), so any rejection shows up in rejectCode and
 * rejectMessage. Nothing is ever cleared, so each instance should serve one call. Tests read value
 * first and fall back to rejectCode when value is null.
 */
package cn.fennevik;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/**
 * The caller's side of a React Native promise: keeps what it was resolved or rejected with.
 */
public class ValuePromise implements Promise {
    /**
     * Stays null until resolve is called, so resolving with null looks the same as not resolving
     * at all.
     */
    public Object value;
    public String rejectCode;
    public String rejectMessage;

    @Override
    public void resolve(Object value) {
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        rejectCode = code;
        rejectMessage = message;
    }

    @Override
    public void reject(String code, Throwable throwable) {
        // The throwable's message becomes rejectMessage; the throwable itself is not kept.
        reject(code, throwable.getMessage());
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        // Only code and message are kept; the throwable is dropped.
        reject(code, message);
    }

    @Override
    public void reject(Throwable throwable) {
        // No code is given, so rejectCode stays null.
        reject(null, throwable.getMessage());
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(throwable);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        // The cast selects reject(String, String). A bare null would be ambiguous among the
        // String, Throwable and WritableMap overloads and would not compile.
        reject(code, (String) null);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, throwable);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        reject(code, message);
    }

    @Override
    public void reject(String message) {
        // Records the message with a null code.
        reject(null, message);
    }
}
