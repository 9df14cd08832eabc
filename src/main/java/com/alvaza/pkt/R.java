package com.alvaza.pkt;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int transparent = 2130969852;
    }

    public static final class styleable {
        public static int VEVirtualView_transparent = 0;
        public static int[] VEVirtualView = {2130969852};

        private styleable() {
        }
    }
}
