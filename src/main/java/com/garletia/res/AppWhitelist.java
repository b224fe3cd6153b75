/*
 * A fixed list of Android package names, published as a single static List.
 */
package com.garletia.res;

import java.util.Arrays;
import java.util.List;

public class AppWhitelist {

    /**
     * Arrays.asList returns a fixed-size list backed by the array. set works, but add and remove
     * throw UnsupportedOperationException, so the list cannot grow at runtime. contains is a
     * linear scan over these 70 entries using exact, case-sensitive matching, so a package such as
     * "com.sbi.SBIFreedomPlus" matches only with that casing. Entries that differ by a single
     * character, such as "com.tencent.mobileqq" and "com.tencent.mobileqqi", are separate packages
     * and are both listed.
     */
    public static final List<String> packages = Arrays.asList(
            "com.facebook.katana", "com.facebook.orca", "com.whatsapp",
            "jp.naver.line.android", "com.viber.voip", "com.tencent.mm",
            "com.skype.raider", "com.bbm", "com.sgiggle.production",
            "com.pinterest", "com.paypal.android.p2pmobile", "com.taobao.taobao",
            "com.groupon", "com.walmart.android", "com.ebay.mobile",
            "com.amazon.mShop.android.shopping", "com.snapchat.android", "kik.android",
            "com.bsb.hike", "org.telegram.messenger", "com.kakao.talk", "com.immomo.momo",
            "com.twitter.android", "com.tencent.mobileqq", "com.tencent.mobileqqi", "com.linkedin.android",
            "com.pof.android", "com.myyearbook.m", "com.zoosk.zoosk", "com.skout.android",
            "com.jnj.mocospace.android", "com.groupme.android", "com.tinder",
            "com.google.android.gm", "com.yahoo.mobile.client.android.mail",
            "com.google.android.keep", "com.evernote", "com.instagram.android",
            "com.kony.android", "com.citibanamex.banamexmobile", "com.bancomer.mbanking", "com.airtel.money",
            "com.snapwork.hdfc", "com.axis.mobile", "com.whizdm.moneyview", "com.sgs.sbi.mbanking", "com.sbi.SBIFreedomPlus",
            "de.schildbach.wallet", "com.netgate","com.usaa.mobile.android.usaa", "com.geico.mobile", "com.intuit.turbotax.mobile",
            "com.konylabs.capitalone", "com.creditkarma.mobile", "com.wf.wellsfargomobile", "com.google.android.apps.walletnfcrel",
            "gov.irs", "com.chase.sig.android", "com.eg.android.AlipayGphone",
            "com.path","com.beetalk", "com.google.android.talk", "com.sina.weibo", "sh.whisper", "com.badoo.mobile",
            "com.tumblr", "co.vine.android", "com.klinker.android.twitter", "com.vkontakte.android", "com.alarmclock.xtreme",
            "com.google.android.apps.plus");
}
