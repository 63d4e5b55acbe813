// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database),
// written from the app's callers (ChatRoom). Nothing in the stand-in reads data back into
// classes, so the annotation only marks the model class.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
