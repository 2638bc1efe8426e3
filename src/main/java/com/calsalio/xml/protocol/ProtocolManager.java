/*
 * Keeps one shared registry of product protocols parsed from XML, and uses it to convert packet
 * bodies between bytes and JSON. Protocols come from a directory, from a server reply, or from the
 * base64 copy cached in the database. Every load goes through loadXml, which registers each
 * protocol under two string keys in one concurrent map; lookups for conversion scan the map's
 * values instead of using the keys. decode, encode and calcUpdateFlag all first pick a definition
 * with findDefinition. encode and calcUpdateFlag fill in updateFlag only after
 * setUpdateFlag(true). Nothing converts until some load has registered a protocol.
 */
package com.calsalio.xml.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.bean.BaseDefinition;
import com.calsalio.xml.protocol.coder.bean.ProtocolDefinition;
import com.calsalio.xml.protocol.coder.encode.CalcUpdateFlagEncoder;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.coder.utils.BinaryConvertUtils;
import com.calsalio.xml.protocol.coder.utils.StringUtil;
import com.calsalio.xml.protocol.db.DeviceProtocolDao;
import com.calsalio.xml.protocol.db.DeviceProtocolModel;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;
import com.calsalio.xml.protocol.utils.GsonTool;
import com.google.gson.reflect.TypeToken;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FilenameFilter;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 产品 XML 协议管理：加载协议（服务器下发、本地目录、数据库缓存），按协议把 config/run 数据在 JSON 与字节之间转换，
 * 计算更新标志。
 * <p>
 * 协议文件格式：
 * <pre>
 * &lt;protocols productId="1024" productVersion="1" deviceType="11" deviceSubType="2"&gt;
 *     &lt;protocol command="0104" type="config"&gt;
 *         &lt;field property="updateFlag" index="0" length="1"/&gt;
 *         &lt;field property="power" index="1" length="1"/&gt;
 *     &lt;/protocol&gt;
 * &lt;/protocols&gt;
 * </pre>
 * command 为两字节十六进制命令字；field 的 index/length 是数据体中的字节位置和字节数，数值高位在前、无符号；
 * 长度超过 4 字节的字段和 updateFlag 在 JSON 中为十六进制字符串。更新标志第 k 位（第 k/8 字节的第 k%8 位）
 * 表示数据体第 k 字节有更新。每条协议以 "数据版本-设备大类-设备小类-命令字" 和 "产品id-命令字" 两个 id 登记。
 */
public class ProtocolManager {
    /**
     * Matched against a protocol element's type attribute; config selects the definition for
     * calcUpdateFlag and getConfigJson, run the one for getRunJson.
     */
    public static final String TYPE_CONFIG = "config";
    public static final String TYPE_RUN = "run";
    /**
     * This property is always carried as a hex string, whatever its length.
     */
    private static final String UPDATE_FLAG = "updateFlag";
    /** 缓存里多份协议文件的 base64 之间的分隔符（不在 base64 字符中） */
    private static final String FILE_SEPARATOR = ",";

    /**
     * Created lazily by getInstance and shared by every caller, including each encoder.
     */
    private static ProtocolManager instance;
    /**
     * Each definition sits under two keys, so the same object can appear twice among values(). The
     * scans below are not affected by this. A later load with an equal key replaces the entry.
     */
    private final Map<String, ProtocolDefinition> protocols = new ConcurrentHashMap<String, ProtocolDefinition>();
    /** 为 true 时，下发的 config 数据没有 updateFlag 就按协议计算 */
    private boolean updateFlag;

    private ProtocolManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ProtocolManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    instance = new ProtocolManager();
                }
            }
        }
        return instance;
    }

    /** 是否已加载协议 */
    public boolean isInit() {
        // Becomes true as soon as any protocol of any product is registered; it is not a
        // per-product check.
        return !protocols.isEmpty();
    }

    /**
     * Read by encode and calcUpdateFlag on every call; while false they leave updateFlag exactly
     * as the JSON gives it.
     */
    public void setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
    }

    /**
     * protocolId is one of the keys built in loadXml, e.g. 1-11-2-0104 or 1024-0104 for the sample
     * file; an unknown id gives null.
     */
    public ProtocolDefinition getProtocolDefinition(String protocolId) {
        return protocols.get(protocolId);
    }

    /**
     * Returns the definition's own map, not a copy, so changes made by the caller alter the loaded
     * protocol.
     */
    public HashMap<String, BaseDefinition> getBaseDefinitions(String protocolId) {
        ProtocolDefinition pd = protocols.get(protocolId);
        return pd == null ? null : pd.getDefinitionMap();
    }

    /**
     * 加载目录下的协议文件，filter 为 null 时加载全部 .xml 文件
     */
    public void loadProtocols(String dirPath, FilenameFilter filter) {
        // The default filter ignores case, so "A.XML" is accepted; listFiles gives null when the
        // path is missing or not a directory.
        File[] files = new File(dirPath).listFiles(filter != null ? filter : new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase(Locale.US).endsWith(".xml");
            }
        });
        if (files == null) {
            Logc.e("protocol dir not found: " + dirPath);
            return;
        }
        // Each file loads on its own with 0 as fallback data version. A bad file is logged and
        // skipped, and protocols it registered before failing stay in the map.
        for (File file : files) {
            try {
                loadXml(new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")), 0);
            } catch (Exception e) {
                Logc.e("load protocol " + file + " failed: " + e);
            }
        }
    }

    /**
     * 本地缓存的协议日期（请求服务器时带上），没有缓存时为 "0"；有缓存而未加载时加载它
     */
    public String getLocalProtocolVersion(Context context, DeviceBean device) {
        DeviceProtocolModel model = new DeviceProtocolDao(context).getByProductId(device.getProductId());
        if (model == null) {
            return "0";
        }
        // A cache row exists but nothing for this product is in memory, e.g. after a restart, so
        // the cached files are registered now with fallback version 0. A failed load is only
        // logged, and the date is still returned.
        if (findByProduct(device.getProductId(), null) == null) {
            loadBase64(model.getBase64data(), 0);
        }
        return model.getProtocolDate();
    }

    /**
     * 保存服务器返回的协议：加载列表中的协议并缓存到数据库；列表为空（没有更新）时加载缓存。
     * 返回带协议列表的数据，没有可用协议时为 null
     */
    public ProtocolDataModel saveProtocol(Context context, String json) {
        ProtocolDataModel model;
        try {
            // A malformed reply is logged and gives null.
            model = GsonTool.getInstance().fromJson(json, ProtocolDataModel.class);
        } catch (Exception e) {
            Logc.e("protocol data error: " + e);
            return null;
        }
        if (model == null) {
            return null;
        }
        DeviceProtocolDao dao = new DeviceProtocolDao(context);
        List<ProtocolBean> list = model.getList();
        // A non-empty list means the server sent new files; an empty or absent list means the
        // cache must be used.
        if (list != null && !list.isEmpty()) {
            List<ProtocolBean> loaded = new ArrayList<ProtocolBean>();
            StringBuilder contents = new StringBuilder();
            for (ProtocolBean bean : list) {
                // The bean's productVersion is used when its XML lacks a productVersion attribute.
                // A bean whose content fails to decode or parse is dropped.
                if (loadBase64(bean.getContent(), bean.getProductVersion()) != null) {
                    loaded.add(bean);
                    // Joined with commas, e.g. three loaded beans give A,B,C; loadBase64 splits
                    // this again when the cache is read back.
                    contents.append(contents.length() == 0 ? "" : FILE_SEPARATOR).append(bean.getContent());
                }
            }
            // When none loaded, the existing cache row is left untouched and null is returned.
            if (loaded.isEmpty()) {
                return null;
            }
            ProtocolBean first = loaded.get(0);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            // One row per product holds all loaded files, the reply's protocolDate, the first
            // loaded bean's id and the local time of saving.
            dao.saveInTransaction(new DeviceProtocolModel(model.getProductId(), model.getProtocolDate(),
                    first.getProtocolId(), contents.toString(), now));
            // Callers see only the beans that actually loaded.
            model.setList(loaded);
            return model;
        }
        DeviceProtocolModel cache = dao.getByProductId(model.getProductId());
        if (cache == null) {
            return null;
        }
        // Cached files without a productVersion attribute fall back to version 0 here.
        List<ProtocolDefinition> definitions = loadBase64(cache.getBase64data(), 0);
        if (definitions == null) {
            return null;
        }
        List<ProtocolBean> cached = new ArrayList<ProtocolBean>();
        // A non-null result from loadBase64 always has an element: loadXml throws on a file
        // without protocols, and split yields at least one part. The synthesized bean has no id,
        // takes the first parsed definition's data version and carries the whole comma-joined
        // cache.
        cached.add(new ProtocolBean(null, definitions.get(0).getDataVersion(), cache.getBase64data()));
        model.setList(cached);
        return model;
    }

    /** 产品 config 数据的 JSON（各字段为 0），没有协议时为 null */
    public String getConfigJson(int productId) {
        // Picks the newest config protocol of the product; for the sample file the result is
        // {"updateFlag":"00","power":0}.
        return emptyJson(findByProduct(productId, TYPE_CONFIG));
    }

    /** 产品 run 数据的 JSON（各字段为 0），没有协议时为 null */
    public String getRunJson(int productId) {
        return emptyJson(findByProduct(productId, TYPE_RUN));
    }

    /**
     * 数据体字节按协议转成 JSON
     */
    public String decode(PacketDataBean packet) throws EncodeException {
        // The type passed is null, so a packet with command 0 never finds a protocol and the call
        // throws.
        ProtocolDefinition pd = findDefinition(packet, null);
        if (pd == null) {
            throw new EncodeException("no protocol for " + describe(packet));
        }
        byte[] body = packet.getBody();
        // Only the definition's length is required; a longer body is accepted and its extra bytes
        // are ignored.
        if (body == null || body.length < pd.getBodyLength()) {
            throw new EncodeException("body shorter than " + pd.getBodyLength() + " bytes");
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        // Definitions come in index order, so the JSON keys follow their byte positions.
        for (BaseDefinition bd : pd.getDefinitions()) {
            // A hex field's bytes become uppercase hex, e.g. six bytes 01 02 03 04 05 06 give
            // "010203040506".
            if (isHex(bd)) {
                byte[] bytes = new byte[bd.getLength()];
                System.arraycopy(body, bd.getIndex(), bytes, 0, bytes.length);
                json.put(bd.getProperty(), StringUtil.bytesToString(bytes));
            } else {
                // A numeric field of up to four bytes is read unsigned, e.g. FF FF gives 65535.
                json.put(bd.getProperty(), BinaryConvertUtils.bytesToLong(body, bd.getIndex(), bd.getLength()));
            }
        }
        return GsonTool.getInstance().toJson(json);
    }

    /**
     * JSON 按协议转成数据体字节；JSON 没有的字段为 0，开启更新标志时计算 updateFlag
     */
    public byte[] encode(PacketDataBean packet) throws EncodeException {
        ProtocolDefinition pd = findDefinition(packet, null);
        if (pd == null) {
            throw new EncodeException("no protocol for " + describe(packet));
        }
        TreeMap<String, Object> data = toMap(packet.getJson());
        if (data == null) {
            throw new EncodeException("json error: " + packet.getJson());
        }
        // This runs before the body is built, so a computed updateFlag is written into it.
        if (updateFlag) {
            applyUpdateFlag(data, pd);
        }
        // The body starts zeroed, so fields missing from the JSON and gaps between fields stay 0.
        byte[] body = new byte[pd.getBodyLength()];
        for (BaseDefinition bd : pd.getDefinitions()) {
            Object value = data.get(bd.getProperty());
            if (value != null) {
                // Only keys that match a field are written; other JSON keys are ignored.
                System.arraycopy(toBytes(bd, value), 0, body, bd.getIndex(), bd.getLength());
            }
        }
        return body;
    }

    /**
     * 下发到服务器的 config JSON：开启更新标志且 JSON 没有 updateFlag 时按协议加上；没有协议或 JSON 有误时为 null
     */
    public String calcUpdateFlag(PacketDataBean packet) {
        // Unlike encode, this looks up by config type when the packet's command is 0, and it
        // returns null instead of throwing.
        ProtocolDefinition pd = findDefinition(packet, TYPE_CONFIG);
        TreeMap<String, Object> data = toMap(packet.getJson());
        if (pd == null || data == null) {
            return null;
        }
        if (updateFlag) {
            applyUpdateFlag(data, pd);
        }
        // Serialised from the TreeMap, so keys come out in alphabetical order, not field order.
        return GsonTool.getInstance().toJson(data);
    }

    /** CalcUpdateFlagEncoder 按协议头找协议并写入 updateFlag，之后去掉加上的协议头 */
    private void applyUpdateFlag(TreeMap<String, Object> data, ProtocolDefinition pd) {
        Map<String, Object> header = new HashMap<String, Object>();
        header.put("command", pd.getCommand());
        header.put("dataVersion", pd.getDataVersion());
        header.put("deviceType", pd.getDeviceType());
        header.put("deviceSubType", pd.getDeviceSubType());
        header.put("productId", pd.getProductId());
        List<String> added = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : header.entrySet()) {
            // Keys already in data are kept, so a caller-supplied command or productId wins over
            // the value from pd.
            if (!data.containsKey(entry.getKey())) {
                data.put(entry.getKey(), entry.getValue());
                added.add(entry.getKey());
            }
        }
        // Its return value is discarded; only what it writes into data is used.
        new CalcUpdateFlagEncoder().encode(data);
        // Only the keys added above are removed, so the caller's own header keys stay in the
        // output.
        for (String key : added) {
            data.remove(key);
        }
    }

    /**
     * Fields over four bytes do not fit the int path and travel as hex. updateFlag is hex at any
     * length, e.g. a 1-byte flag runs from "00" to "FF".
     */
    private static boolean isHex(BaseDefinition bd) {
        return bd.getLength() > 4 || UPDATE_FLAG.equals(bd.getProperty());
    }

    /** 十六进制字段的字符串为十六进制字节，其余为无符号数；超出字段长度时抛 EncodeException */
    private static byte[] toBytes(BaseDefinition bd, Object value) throws EncodeException {
        // A hex field needs exactly two characters per byte. For a 2-byte field "01FF" passes,
        // while "1FF" fails the length test and "01FG" fails parsing; both failures reach the
        // throw below.
        if (isHex(bd) && value instanceof String) {
            String hex = (String) value;
            try {
                if (hex.length() == bd.getLength() * 2) {
                    return StringUtil.stringToBytes(hex);
                }
            } catch (NumberFormatException e) {
                // 下面按错误处理
            }
            throw new EncodeException(bd.getProperty() + " is not " + bd.getLength() + " hex bytes: " + value);
        }
        long number;
        try {
            // A String such as "12" is parsed. Any other value, including a hex field given a
            // non-string, goes through toString and throws if it is not a whole decimal.
            number = value instanceof Number ? ((Number) value).longValue()
                    : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            throw new EncodeException(bd.getProperty() + " is not a number: " + value);
        }
        // Rejects fractions: 1.5 gives longValue 1, and 1.5 differs from 1.
        if (value instanceof Number && ((Number) value).doubleValue() != number) {
            throw new EncodeException(bd.getProperty() + " is not a whole number: " + value);
        }
        // Length 1 allows 0 to 255 and length 2 allows 0 to 65535. Length 4 allows up to
        // 4294967295, which the int cast below keeps as its low 32 bits. A field over four bytes
        // given a number always fails here.
        if (bd.getLength() > 4 || number < 0 || number >= (1L << (8 * bd.getLength()))) {
            throw new EncodeException(bd.getProperty() + "=" + value + " does not fit " + bd.getLength() + " bytes");
        }
        return BinaryConvertUtils.intToBytes((int) number, bd.getLength());
    }

    private static TreeMap<String, Object> toMap(String json) {
        // Null or empty JSON and any parse error all give null, which callers report as a JSON
        // error.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonTool.getInstance().fromJson(json, new TypeToken<TreeMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    private static String emptyJson(ProtocolDefinition pd) {
        if (pd == null) {
            return null;
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        for (BaseDefinition bd : pd.getDefinitions()) {
            // A hex field gets all-zero hex of its width, e.g. six bytes give twelve zeros.
            json.put(bd.getProperty(), isHex(bd) ? StringUtil.bytesToString(new byte[bd.getLength()]) : 0);
        }
        return GsonTool.getInstance().toJson(json);
    }

    private static String describe(PacketDataBean packet) {
        // Masks show signed fields as unsigned, e.g. a deviceType stored as -1 prints 65535.
        return "dataVersion=" + packet.getDataVersion() + " deviceType=" + (packet.getDeviceType() & 0xFFFF)
                + " deviceSubType=" + (packet.getDeviceSubType() & 0xFF) + " command=" + (packet.getCommand() & 0xFFFF);
    }

    /**
     * 按设备大类/小类和命令字（没有命令字时按协议类型）找协议；有数据版本时取该版本，否则取最新版本
     */
    private ProtocolDefinition findDefinition(PacketDataBean packet, String type) {
        // Packet fields are signed; masking makes them comparable with the unsigned values parsed
        // from XML, e.g. subtype byte -2 becomes 254.
        int command = packet.getCommand() & 0xFFFF;
        int deviceType = packet.getDeviceType() & 0xFFFF;
        int deviceSubType = packet.getDeviceSubType() & 0xFF;
        // Command 0 means search by type; with no type as well there is nothing to match.
        if (command == 0 && type == null) {
            return null;
        }
        ProtocolDefinition found = null;
        for (ProtocolDefinition pd : protocols.values()) {
            if (pd.getDeviceType() != deviceType || pd.getDeviceSubType() != deviceSubType
                    || (command != 0 ? pd.getCommand() != command : !type.equals(pd.getType()))) {
                continue;
            }
            // An exact data version wins at once. Otherwise the highest version seen is kept, e.g.
            // with versions 1 and 3 loaded, a packet of version 2 gets version 3.
            if (pd.getDataVersion() == packet.getDataVersion()) {
                return pd;
            }
            if (found == null || pd.getDataVersion() > found.getDataVersion()) {
                found = pd;
            }
        }
        return found;
    }

    /** 产品的某类协议（type 为 null 时任一协议），取最新版本 */
    private ProtocolDefinition findByProduct(int productId, String type) {
        ProtocolDefinition found = null;
        for (ProtocolDefinition pd : protocols.values()) {
            // A null type accepts any type. On equal versions the first definition met in map
            // order is kept.
            if (pd.getProductId() == productId && (type == null || type.equals(pd.getType()))
                    && (found == null || pd.getDataVersion() > found.getDataVersion())) {
                found = pd;
            }
        }
        return found;
    }

    private List<ProtocolDefinition> loadBase64(String base64, int productVersion) {
        try {
            List<ProtocolDefinition> result = new ArrayList<ProtocolDefinition>();
            // Several files are stored joined by FILE_SEPARATOR; each part is decoded and parsed
            // on its own.
            for (String file : base64.split(FILE_SEPARATOR)) {
                result.addAll(loadXml(new String(Base64.decode(file, Base64.DEFAULT), Charset.forName("UTF-8")), productVersion));
            }
            return result;
        } catch (Exception e) {
            Logc.e("load protocol failed: " + e);
            return null;
        }
    }

    /**
     * 解析一份协议文件并登记其中的协议；文件没写 productVersion 时用 productVersion 参数
     */
    private List<ProtocolDefinition> loadXml(String xml, int productVersion) throws Exception {
        // Malformed XML throws out of this method to the caller.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        Element root = document.getDocumentElement();
        // Missing attributes fall back: productId, deviceType and deviceSubType to 0, and
        // productVersion to the parameter.
        int productId = intAttr(root, "productId", 0);
        int dataVersion = intAttr(root, "productVersion", productVersion);
        int deviceType = intAttr(root, "deviceType", 0);
        int deviceSubType = intAttr(root, "deviceSubType", 0);
        List<ProtocolDefinition> result = new ArrayList<ProtocolDefinition>();
        // Finds protocol elements at any depth under the root, in document order.
        NodeList protocolNodes = root.getElementsByTagName("protocol");
        for (int i = 0; i < protocolNodes.getLength(); i++) {
            Element protocol = (Element) protocolNodes.item(i);
            String command = protocol.getAttribute("command");
            ProtocolDefinition pd = new ProtocolDefinition(productId, dataVersion, deviceType, deviceSubType,
                    Integer.parseInt(command, 16), protocol.getAttribute("type"));
            NodeList fields = protocol.getElementsByTagName("field");
            for (int k = 0; k < fields.getLength(); k++) {
                Element field = (Element) fields.item(k);
                pd.addDefinition(new BaseDefinition(field.getAttribute("property"),
                        intAttr(field, "index", 0), intAttr(field, "length", 1)));
            }
            // Rewrites the command as four uppercase hex digits, so "104" and "0104" both give the
            // key part 0104.
            String cmd = StringUtil.bytesToString(BinaryConvertUtils.intToBytes(pd.getCommand(), 2));
            // For the sample file the keys are 1-11-2-0104 and 1024-0104.
            protocols.put(dataVersion + "-" + deviceType + "-" + deviceSubType + "-" + cmd, pd);
            protocols.put(productId + "-" + cmd, pd);
            result.add(pd);
        }
        // Protocols are registered inside the loop, so this throw fires only when the file had no
        // protocol element.
        if (result.isEmpty()) {
            throw new EncodeException("no protocol in xml");
        }
        return result;
    }

    private static int intAttr(Element element, String name, int defaultValue) {
        String value = element.getAttribute(name);
        // getAttribute gives an empty string for a missing attribute, which selects the default;
        // any other non-number throws NumberFormatException.
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    }
}
