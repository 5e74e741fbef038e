package com.garnevo.fightleagueGL.resources;

public final class R {

        private R() {}

        public static final class drawable {
                private drawable() {}

                public static final int app_icon                        = 0x7f06004c;
                public static final int ic_launcher_background          = 0x7f06007f;
                public static final int ic_launcher_foreground          = 0x7f060080;
        }
}
