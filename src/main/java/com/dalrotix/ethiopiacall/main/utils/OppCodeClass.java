/*
 * Downloads a Base64-encoded XML configuration from the operator link held in ZemSettings, decodes
 * it and stores its fields in settings. loadXmlData does the network work and returns a status
 * string: "Success", "not_success", "Incorrect Operator Code" or "No Internet Connection".
 * parseXml reads each config element's child tags and writes them into the static zemSettings.
 * Only loadData assigns that static, so the parsed values are stored only if loadData has run at
 * least once before parsing.
 */
package com.dalrotix.ethiopiacall.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.extras.Base64;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OppCodeClass {
  /**
   * Shared settings object assigned in loadData; parseXml writes into it and skips storing
   * entirely while it is still null.
   */
  static  ZemSettings zemSettings;
    /**
     * Activity that responseAlert builds its dialog on; it must be assigned before that method
     * runs.
     */
    public static Activity activity;
    /**
     * Returns the text of only the first child node when it is text or CDATA, otherwise "". For
     * example, an empty tag like <hhh/> has no child and yields "", and text split by a comment
     * yields only its first part.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }


    public static Observable<String> loadData(Context context) {
        zemSettings = new ZemSettings(context);
        // defer delays loadXmlData until subscription, so the network call runs on the subscribing
        // thread and each subscription fetches again, emitting one status string.
        return Observable.defer(() -> Observable.just(loadXmlData(context)));
    }

    public static String loadXmlData(Context context){
        if (Connectivity.isConnected(context)){
            HttpClient httpClient = new DefaultHttpClient();
            // The link comes from a fresh ZemSettings, not the static zemSettings instance.
            HttpGet httpGet = new HttpGet(new ZemSettings(context).getOperatorLink());
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result = EntityUtils.toString(entity);
                // The body is checked before the status code, so a body of exactly "99" gives
                // "Incorrect Operator Code" whatever the HTTP status is.
                if (result.equals("99")){
                 return  "Incorrect Operator Code";
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // The body is Base64 text, and its decoded bytes are read as UTF-8 XML.
                    byte[] data = Base64.decode(result, Base64.DEFAULT);
                    String mainString = new String(data, "UTF-8");
                 parseXml(mainString);
                }
                else {
                    return  "not_success";
                }
            }

            catch (IOException e) {
                return  "not_success";
            } catch (Exception e) {
                e.printStackTrace();
                return  "not_success";
            } finally {
                // Runs on every return path inside the try, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }

        }
        else {
            return  "No Internet Connection";
        }
        // Reached only when the status was 200 and parseXml finished without throwing.
        return "Success";
    }

    public static void parseXml(String mainString) throws Exception {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(mainString));

        Document doc = dBuilder.parse(is);

        // Every config element is applied and saved in turn, so when several are present the last
        // one's values win.
        NodeList nList = doc.getElementsByTagName("config");
        for (int i = 0; i < nList.getLength(); i++) {

                Element configElement = (Element) nList.item(i);
                Element infoElement = (Element) configElement.getElementsByTagName("hhh").item(0);
                String header = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("fff").item(0);
                getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("rrr").item(0);
                String sipIp = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("ppp").item(0);
                String tlsProxy = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("bbb").item(0);
                String balanceLink = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("eee").item(0);
                String encryptionKey = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("ttt").item(0);
                String ttt = getCharacterDataFromElement(infoElement);


                infoElement = (Element) configElement.getElementsByTagName("ddp").item(0);
                String ddp = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("ppd").item(0);
                String ppd = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("ccc").item(0);
                String ip = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("ivv").item(0);
                String iv = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("kat").item(0);
                getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("tst").item(0);
                String tst = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("tIP").item(0);
                String tIP = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("tPort").item(0);
                String tPort = getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("show_add").item(0);
                String isShowAds = getCharacterDataFromElement(infoElement);



                infoElement = (Element) configElement.getElementsByTagName("mf").item(0);
                getCharacterDataFromElement(infoElement);

                infoElement = (Element) configElement.getElementsByTagName("ipdetector").item(0);
                String ipchekerLink = getCharacterDataFromElement(infoElement);


                // Maps tst to an int, and any other text keeps 0: "2" gives 2, while "5" or ""
                // gives 0.
                int intTst = 0;
                switch (tst){
                    case "0":
                        intTst = 0;
                        break;
                    case "1":
                        intTst = 1;
                        break;
                    case "2":
                        intTst = 2;
                        break;
                    case "3":
                        intTst = 3;
                        break;
                }

                // Null only if loadData was never called, in which case the parsed values are
                // dropped without error.
                if (zemSettings!= null) {

                    zemSettings.set_SipIp(sipIp);
                    zemSettings.setHeader(header);
                    zemSettings.setIvr(iv);
                    zemSettings.setBalanceLink(balanceLink);
                    zemSettings.set_api_ip(ip);
                    zemSettings.set_pTime(ttt);
                    zemSettings.setTLSProxy(tlsProxy);
                    zemSettings.setDefaultConfig(intTst);
                    zemSettings.set_sip_turn_ip(tIP);
                    zemSettings.setUDPProxy(tPort);
                    zemSettings.setEncryptionKey(encryptionKey);
                    zemSettings.setDdp(ddp);
                    zemSettings.setPpd(ppd);
                    // A non-numeric show_add value, including "" from a missing or empty tag,
                    // throws NumberFormatException here. save is then never reached, and
                    // loadXmlData returns "not_success".
                    zemSettings.setIsShowAds(Integer.valueOf(isShowAds));
                    zemSettings.setIpchekerLink(ipchekerLink);


                    // Called once per config element, after all of its setters have run.
                    zemSettings.save();
                }

        }
    }


    /**
     * Shows a dialog on the static activity. Its positive button has an empty handler, so pressing
     * it only closes the dialog.
     */
    private static void responseAlert(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
