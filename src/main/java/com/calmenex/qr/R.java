package com.calmenex.qr;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034853;
        private color() {}
    }

    public static final class id {
        public static int btnClose = 2131230808;
        public static int btnEdit = 2131230809;
        public static int btnPinCancel = 2131230810;
        public static int btnPinConfirm = 2131230811;
        public static int btnSerialCancel = 2131230812;
        public static int btnSerialSave = 2131230813;
        public static int btnShowQR = 2131230814;
        public static int etPin = 2131230882;
        public static int etSerial = 2131230883;
        public static int ivQR = 2131230927;
        public static int tvGenCount = 2131231159;
        public static int tvPinError = 2131231160;
        public static int tvQRSerial = 2131231161;
        public static int tvQRToken = 2131231162;
        public static int tvSerial = 2131231163;
        public static int tvSerialError = 2131231164;
        public static int tvStatus = 2131231165;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_qr = 2131427357;
        public static int dialog_pin = 2131427374;
        public static int dialog_serial = 2131427375;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        private string() {}
    }
}
