package com.mikepenz.meteocons_typeface_library;

/**
 *
 * THIS FILE IS GENERATED. CHANGES WILL BE DISCARDED WHEN RE-RUNNING THE TASK
 *
 */
public final class R {

    public static final class attr {
        public static final int iiv_color=0x7f01004e;
        public static final int iiv_icon=0x7f01004d;
        public static final int iiv_padding=0x7f010050;
        public static final int iiv_size=0x7f01004f;
    }
    public static final class string {

        public static final int app_name=0x7f080040;
        public static final int define_AndroidIconics=0x7f0800e1;
        public static final int define_font_meteocons=0x7f0800e5;
        public static final int library_AndroidIconics_author=0x7f0800e9;
        public static final int library_AndroidIconics_authorWebsite=0x7f0800ea;
        public static final int library_AndroidIconics_isOpenSource=0x7f0800eb;
        public static final int library_AndroidIconics_libraryDescription=0x7f0800ec;
        public static final int library_AndroidIconics_libraryName=0x7f0800ed;
        public static final int library_AndroidIconics_libraryVersion=0x7f0800ee;
        public static final int library_AndroidIconics_libraryWebsite=0x7f0800ef;
        public static final int library_AndroidIconics_licenseId=0x7f0800f0;
        public static final int library_AndroidIconics_owner=0x7f0800f1;
        public static final int library_AndroidIconics_repositoryLink=0x7f0800f2;
        public static final int library_AndroidIconics_year=0x7f0800f3;
    }

    public static final class styleable {
        /**
        *         <p>This symbol is the offset where the {@link R.attr#iiv_color}
        *         attribute's value can be found in the {@link #IconicsImageView} array.
        */
        public static final int IconicsImageView_iiv_color = 1;
        /**
        *         <p>This symbol is the offset where the {@link R.attr#iiv_icon}
        *         attribute's value can be found in the {@link #IconicsImageView} array.
        */
        public static final int IconicsImageView_iiv_icon = 0;
        /**
        *         <p>This symbol is the offset where the {@link R.attr#iiv_padding}
        *         attribute's value can be found in the {@link #IconicsImageView} array.
        */
        public static final int IconicsImageView_iiv_padding = 3;
        /**
        *         <p>This symbol is the offset where the {@link R.attr#iiv_size}
        *         attribute's value can be found in the {@link #IconicsImageView} array.
        */
        public static final int IconicsImageView_iiv_size = 2;
        /**
        *         <p>Attributes of the IconicsImageView.
           @see #IconicsImageView_iiv_color
           @see #IconicsImageView_iiv_icon
           @see #IconicsImageView_iiv_padding
           @see #IconicsImageView_iiv_size
         */
        public static final int[] IconicsImageView = {
            0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
            0x7f010052, 0x7f010053, 0x7f010054
        };
    };
}
