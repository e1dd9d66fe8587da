package com.zalsatec.mrzzzombie;

/* AUTO-GENERATED FILE.  MAKE SURE YOU COMMIT THIS FILE TO REVISION CONTROL
   IF THERE IS NO ADT PLUGIN BEING USED TO BUILD YOUR APPLICATION.

   ADT is now generating this file when you build your application.   This
   file will change as you modify your app's resources - drawables, layouts
   and so on.
*/

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
}
