package com.example.shark;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int shark_network = 0x1b100003;
    }
}
