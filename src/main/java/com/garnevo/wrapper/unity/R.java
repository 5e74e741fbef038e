package com.garnevo.wrapper.unity;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int xflag_account_scheme = 2131361867;
        public static final int xflag_account_scheme_for_unity = 2131361868;
    }
}
