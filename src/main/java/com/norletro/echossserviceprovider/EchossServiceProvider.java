/*
 * Sends a gateway initialization request and hands the resulting service link, or an error code,
 * to an OnDataListener. The display options held in the fields are changed only through the
 * setters, and getEchossServiceURL reads them when it builds the request, so the setters must run
 * before that call to have any effect. The license ID's first letter and the region code together
 * pick the host. The request body is then passed to NetworkManager, which answers the listener
 * asynchronously.
 */
package com.norletro.echossserviceprovider;

import android.content.Context;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EchossServiceProvider {

    /**
     * Defaults sent when the matching setter was never called or rejected its input; each setter
     * keeps the old value on invalid input and only prints an error.
     */
    private String backgroundColor = "#000000";
    private String backgroundOpacity = "0.4";
    private String description = "";
    private String loadingYn = "Y";
    private String iconYn = "Y";

    /**
     * 서비스 진입을 위한 URL을 발급한다.
     *
     * @param context      The context stored in an {@link Application} object.
     * @param region       서비스 진입을 위한 지역정보 코드
     * @param scheme       서비스 진입후 복귀를 위한 Scheme
     * @param merchantCode 발급받은 가맹점키
     * @param userCode     사용자 코드(or 사용자 아이디)
     * @param licenseId    라이선스 아이디(상품마다 발급받은 아이디)
     * @param authKey      발급받은 authKey
     * @param listener     콜백 정의
     */
    public void getEchossServiceURL(Context context, String region, String scheme, String merchantCode, String userCode, String
            licenseId, String authKey, OnDataListener listener) {

        /*
           1. 요청받은 서비스 URL을 Region에 따라 분리하기.
        */
        String serverURL = null;
        // Both nulls are checked before the switch, because a switch on a null String throws
        // NullPointerException.
        if (region == null) {
            listener.onError("ESP01", "Invailid 'Region Code'");
        } else if (licenseId == null){
            listener.onError("ESP02", "Invailid 'License ID'");
        } else {
            // 운영
            if (licenseId.startsWith("p")) {
                // Region matching is exact and case-sensitive, so "kr" falls to the default branch
                // and is reported as ESP01.
                switch (region) {
                    case "KR":
                        serverURL = "https://platform-function.kr.example";
                        break;
                    case "JP":
                        serverURL = "https://platform-function.jp.example";
                        break;
                    case "TW":
                        serverURL = "https://platform-function.tw.example";
                        break;
                    case "CN":
                        serverURL = "https://platform-function.cn.example";
                        break;
                    case "ID":
                        serverURL = "https://pm.indonesia.service.example";
                        break;
                    case "VN":
                        serverURL = "https://pm.vietnam.service.example";
                        break;
                    case "EU":
                        serverURL = "https://pm.europe.service.example";
                        break;
                    case "MY":
                        serverURL = "https://pm-my.ap-southeast-1.service.example";
                        break;
                    case "APSE1":
                        serverURL = "https://pm.apse1.service.example";
                        break;
                    case "APSE2":
                        serverURL = "https://pm.apse2.service.example";
                        break;
                    default:
                        // The error code is stored in serverURL as a marker and reported by the
                        // checks after the switch, so that both switches share one error path.
                        serverURL = "ESP01";
                        break;
                }
            }
            // 개발
            else if (licenseId.startsWith("d")) {
                switch (region) {
                    case "KR":
                        serverURL = "https://platform-function-dev.kr.example";
                        break;
                    case "JP":
                        serverURL = "https://platform-function-dev.jp.example";
                        break;
                    case "TW":
                        serverURL = "https://platform-function-dev.tw.example";
                        break;
                    case "CN":
                        serverURL = "https://platform-function-dev.cn.example";
                        break;
                    case "ID":
                        serverURL = "https://pm-dev.indonesia.service.example";
                        break;
                    case "VN":
                        serverURL = "https://vietnam-pm-dev.ap-southeast-1.service.example";
                        break;
                    case "EU":
                        serverURL = "https://pm-dev.europe.service.example";
                        break;
                    case "MY":
                        serverURL = "https://pm-my-dev.ap-southeast-1.service.example";
                        break;
                    case "APSE1":
                        serverURL = "https://pm-stg.apse1.service.example";
                        break;
                    case "APSE2":
                        serverURL = "https://pm-stg.apse2.service.example";
                        break;
                    default:
                        serverURL = "ESP01";
                        break;
                }
            } else {
                // Any license ID not starting with lowercase "p" or "d" (including an empty one)
                // is reported as ESP02.
                serverURL = "ESP02";
            }

            /*
               2. URL이 없을경우 에러처리하기
             */
            if (serverURL.equals("ESP01")) {
                listener.onError("ESP01", "Invailid 'Region Code'");
            } else if (serverURL.equals("ESP02")) {
                listener.onError("ESP02", "Invailid 'License ID'");
            } else {
                serverURL = serverURL + "/fcm/gateway/initialize";
                /*
                   3. application의 패키지명을 받아와서 파라미터에 추가하기
                 */

                JSONObject jsonData = new JSONObject();
                try {
                    // Key names are the ones the gateway expects: licenseId goes out as "page" and
                    // the icon flag as "eiconYn". The description value has already been
                    // URL-encoded by setDescription.
                    jsonData.put("application", context.getPackageName());
                    jsonData.put("return", scheme);
                    jsonData.put("merchant", merchantCode);
                    jsonData.put("user", userCode);
                    jsonData.put("page", licenseId);
                    jsonData.put("authKey", authKey);
                    jsonData.put("bgColor", backgroundColor);
                    jsonData.put("bgOpacity", backgroundOpacity);
                    jsonData.put("description", description);
                    jsonData.put("loadingYn", loadingYn);
                    jsonData.put("eiconYn", iconYn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                /*
                   4. 파라미터들과 함께 서버에 전송하기
                 */
                NetworkManager.getInstance().requestData(context, serverURL, jsonData, listener);
            }
        }
    }

    /**
     * 백그라운드 색상 지정하기
     *
     * @param color HEX형식의 색상문자열(ex:#000000)
     */
    public void setBackgroundColor(String color) {
        if (color == null || color.equals("")) {
            System.out.println("ERROR: Invalid Background Color 'ex) #000000'");
        } else {
            // find() with a leading anchor checks only that the string begins with '#' and six hex
            // digits. Text after those seven characters is not examined and is stored along with
            // them.
            Pattern p = Pattern.compile("^#[0-9A-Fa-f]{6}");
            Matcher m = p.matcher(color);
            if (m.find()) {
                backgroundColor = color;
            } else {
                System.out.println("ERROR: Invalid Background Color 'ex) #000000'");
            }
        }
    }

    /**
     * 백그라운드 투명도 지정하기
     *
     * @param opacity 0.0~1.0사이의 투명도값을 갖는 문자열(0.0:완전투명, 1.0:불투명)
     */
    public void setBackgroundOpacity(String opacity) {
        if (opacity == null || opacity.equals("")) {
            System.out.println("ERROR: Invalid Background Opacity 'ex) 0 ~ 1'");
        } else {
            // A non-numeric string makes parseFloat throw NumberFormatException, which is not
            // caught here and reaches the caller.
            float opc = Float.parseFloat(opacity);
            if (opc >= 0 && opc <= 1) {
                // The caller's string is stored, not the parsed float, so "0.50" is sent exactly
                // as typed.
                backgroundOpacity = opacity;
            } else {
                System.out.println("ERROR: Invalid Background Opacity 'ex) 0 ~ 1'");
            }
        }
    }

    /**
     * 서비스 설명 입력하기(서비스상품명)
     *
     * @param description 서비스 상품명 문자열
     */
    public void setDescription(String description) {
        if (description == null || description.equals("")) {
            System.out.println("ERROR: Invalid Description");
        } else {
            try {
                // The text is encoded once here, so the JSON carries the encoded form; for example
                // "Gift Card" becomes "Gift+Card".
                this.description = URLEncoder.encode(description, "utf-8");
            } catch (Exception e) {
                System.out.println("ERROR: Invalid Description");
            }
        }
    }

    /**
     * 넘어갈 페이지에 로딩팝업 사용유무(기본값은 Y)
     *
     * @param loadingYn String형 "Y" or "y" or "N" or "n"
     */
    public void setLoadingYn(String loadingYn) {
        // Only these four exact strings are accepted. A lowercase value is stored as given, not
        // converted to uppercase.
        if (loadingYn == null || !(loadingYn.equals("Y") || loadingYn.equals("N") || loadingYn.equals("y") || loadingYn.equals("n"))) {
            System.out.println("ERROR: Invalid LoadingYn 'ex) Y / N'");
        } else {
            this.loadingYn = loadingYn;
        }
    }

    /**
     * 아이콘 노출여부(기본값은 Y)
     *
     * @param useIconYn String형 "Y" or "y" or "N" or "n"
     */
    public void setIconYn(String useIconYn) {
        if (useIconYn == null || !(useIconYn.equals("Y") || useIconYn.equals("N") || useIconYn.equals("y") || useIconYn.equals("n"))) {
            System.out.println("ERROR: Invalid IconYn 'ex) Y / N'");
        } else {
            this.iconYn = useIconYn;
        }
    }

    /**
     * 서비스 접속을 위한 라이브러리 내부 콜백.
     */
    public interface OnDataListener {

        /**
         * Receives the linkUrl string from a successful response; anything it throws is caught and
         * printed by NetworkManager's handler.
         */
        void onSuccess(String result) throws Exception;

        /**
         * errorCode is either a local code ESP01–ESP04 or the server's own resCd, in which case
         * errorMessage is the server's resMsg.
         */
        void onError(String errorCode, String errorMessage);
    }
}
