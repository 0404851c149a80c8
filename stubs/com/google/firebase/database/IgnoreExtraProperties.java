// Stand-in for Firebase's @IgnoreExtraProperties (Firebase is not served): stored fields the
// class lacks are skipped when mapping (the stand-in stores skip them for every class).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
