/*
 * Keeps one process-wide pool of parsed .properties profiles, keyed by file name up to the first
 * dot, and reads and rewrites them. build() loads the directory that the IStream reports,
 * buildResources() parses the classpath workflow-conf/properties files in place, and
 * buildResources(false) first copies those files to a disk folder named in horizon.properties and
 * then loads the copies. The modify, set and delete methods change the pooled object and write the
 * whole profile back; on an IOException they undo the in-memory change and throw HorizonException.
 * Writes go to the disk folder when the copy path set one, otherwise to the IStream.
 */
package com.evtetec.profile.api;

import com.evtetec.exception.HorizonException;
import com.evtetec.profile.IStream;
import com.evtetec.profile.model.CommentedProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 读取配置文件的工具类
 */
public class ProfileContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProfileContext.class);
    // 读取多个配置文件的工具类
    private static ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
    // jar中获取的配置文件
    private String fileNames = "";

    /**
     * getCopyResource sets this to a folder path ending in a separator; it stays empty unless
     * buildResources(false) runs, and write2File chooses disk or IStream output by whether it is
     * empty.
     */
    private String resourceFolder = "";
    // 流工具
    private IStream streamUtil;
    /**
     * Comments are keyed by property key alone, so the same key in two profiles shares one entry;
     * only the comment-taking modify and set fill it, and it is never passed to store, so these
     * comments live in memory only.
     */
    private final LinkedHashMap<String, String> keyCommentMap = new LinkedHashMap<>();
    // 配置文件缓存池
    private Map<String, CommentedProperties> profilePool = new ConcurrentHashMap<>();

    /**
     * Private so that the holder below is the only source of the instance.
     */
    private ProfileContext() {
    }

    /**
     * 使用内部类实现单例模式
     * 实现了延迟加载，并解决了多线程的高并发问题并且未使用低效率的同步方法
     */
    private static class SingletonHolder {
        /**
         * The JVM initialises this holder class on the first newInstance call, so the instance is
         * created lazily and once, without explicit locking.
         */
        private static final ProfileContext instance = new ProfileContext();
    }

    public static ProfileContext newInstance() {
        return SingletonHolder.instance;
    }

    // 不同组件配置文件的路径的读取接口
    public ProfileContext setStreamUtil(IStream streamUtil) {
        // Returns this so calls can be chained, e.g. newInstance().setStreamUtil(s).build();
        // build() and the IStream write path both need it set first.
        this.streamUtil = streamUtil;
        return this;
    }

    /**
     * Returns the pool itself rather than a copy, so changes made by callers are seen by every
     * later get.
     */
    public Map<String, CommentedProperties> getProfilePool() {
        return profilePool;
    }

    /**
     * Loads each .properties file in the IStream's real path through the IStream's input stream; a
     * file that fails to read is logged and left out while the rest still load.
     */
    public void build() {
        String[] names = getNames();
        // names is null when the path is missing or not a directory and empty when it holds no
        // .properties files; both cases only log.
        if (names != null && names.length > 0) {
            for (final String name : names) {// 循环读取所有配置文件
                CommentedProperties commentedProperties = new CommentedProperties(new Properties());
                try {
                    InputStream in = streamUtil.getInputStream(name);
                    // The name passed the .properties filter, so indexOf finds a dot; the key is
                    // cut at the first dot, e.g. yyx_manager.properties becomes yyx_manager and
                    // a.b.properties becomes a, and a later file with the same key replaces the
                    // earlier one.
                    commentedProperties.load(in, "UTF-8");
                    // 文件名:yyx_manager.properties ---> yyx_manager 作为key放入容器里
                    profilePool.put(name.substring(0, name.indexOf(".")), commentedProperties);
                } catch (final IOException e) {
                    LOGGER.error(e.getMessage());
                }
            }
        } else {
            LOGGER.error("没有读取到配置文件");
        }
    }

    private String[] getNames() {
        // getRealPath(null) is taken as the profile directory; File.list returns null when that
        // path is not a readable directory.
        final File file = new File(streamUtil.getRealPath(null));
        String[] names = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".properties");
            }
        });
        return names;
    }

    /**
     * With jarPropReadonly true the classpath files are parsed in place; otherwise they are copied
     * to the disk folder first and the disk copies are loaded, so values written by modify or set
     * are read again on the next load.
     */
    public void buildResources(boolean jarPropReadonly) {
        if (jarPropReadonly) {
            buildResources();
        } else {
            // Must run first: it sets resourceFolder and rebuilds the fileNames list that the loop
            // below splits.
            copyResourceFromJar();
            String[] names = fileNames.split(";");
            if (names.length > 0) {
                for (String name : names) {// 循环读取所有配置文件
                    CommentedProperties properties = new CommentedProperties();
                    FileInputStream fileInputStream = null;
                    try {
                        // resourceFolder already ends in a separator, so plain concatenation gives
                        // the full path, e.g. /home/app/wf/properties/ plus
                        // yyx_manager.properties.
                        fileInputStream = new FileInputStream(this.resourceFolder + name);
                        InputStreamReader isr = new InputStreamReader(fileInputStream, "UTF-8");
                        BufferedReader br = new BufferedReader(isr);
                        properties.load(br);
                        // 文件名:yyx_manager.properties ---> yyx_manager 作为key放入容器里
                        name = name.substring(0, name.indexOf("."));
                        // Keyed by the part before the first dot, the same rule as build().
                        profilePool.put(name, properties);
                    } catch (final IOException e) {
                        LOGGER.error(e.getMessage());
                    } finally {
                        // Only the FileInputStream is closed; closing it releases the file handle
                        // under the reader wrappers.
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                LOGGER.error(e.getMessage());
                            }
                        }
                    }
                }
            } else {
                LOGGER.error("没有读取到配置文件");
            }
        }
    }

    public void buildResources() {
        try {
            Resource[] resources = resolver.getResources("classpath*:workflow-conf/properties/*.properties");
            if (resources.length <= 0) {
                LOGGER.debug("file is not found!");
            } else {
                for (Resource resource : resources) {
                    String name = resource.getFilename();
                    if (name != null) {
                        CommentedProperties properties = new CommentedProperties();
                        InputStream is = resource.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                        BufferedReader br = new BufferedReader(isr);
                        properties.load(br);
                        // 文件名:yyx_manager.properties ---> yyx_manager 作为key放入容器里
                        name = name.substring(0, name.indexOf("."));
                        // Only the horizon profile gets jarPropReadonly=true added, and only in
                        // memory; nothing here writes it back to a file.
                        if ("horizon".equals(name)) {
                            properties.setProperty("jarPropReadonly", "true");
                        }
                        profilePool.put(name, properties);
                    }
                }
            }
        } catch (final IOException e) {
            LOGGER.error("Get file failed :" + e.getMessage());
        }
    }

    /**
     * Resolves the disk folder from horizon.properties, then lists the classpath profiles,
     * recording each name in fileNames and copying each one that is not yet on disk.
     */
    private void copyResourceFromJar() {
        // 读取horizon.properties确定配置文件所在目录
        getCopyResource();
        try {
            Resource[] resources = resolver.getResources("classpath*:workflow-conf/properties/*.properties");
            // When nothing matches, fileNames keeps whatever an earlier call left in it.
            if (resources.length <= 0) {
                LOGGER.debug("file is not found!");
            } else {
                this.fileNames = "";// 再次加载时重新列出文件名
                for (Resource resource : resources) {
                    String name = resource.getFilename();
                    if (name != null) {
                        this.fileNames += name + ";";
                        loadResourceFromJar(name);// 判断是否需要copy
                    }
                }
                // Drops the trailing separator, e.g. a.properties;b.properties; becomes
                // a.properties;b.properties.
                if (!"".equals(this.fileNames)) {
                    this.fileNames = this.fileNames.substring(0, this.fileNames.lastIndexOf(';'));
                }
            }
        } catch (final IOException e) {
            LOGGER.error("Get file failed :" + e.getMessage());
        }

    }

    /**
     * 修改配置文件中某个属性的值
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            属性名
     * @param value
     *            属性值
     */
    public void modify(String profileName, String key, String value) {
        // Only keys already in the profile are changed; for an unknown key the method returns
        // without writing anything.
        CommentedProperties properties = getProperties(profileName);
        if (properties.containsKey(key)) {
            if (value == null) {
                // A null value is stored as an empty string, so the key stays present in the file.
                value = "";
            }
            String oldValue = properties.setProperty(key, value);// 利用Properties中setProperty()方法添加属性
            try {
                write2File(profileName, properties);// 写到文件
            } catch (IOException e) {
                LOGGER.info("修改失败");
                // Only the in-memory value is put back before HorizonException is thrown; the
                // IOException itself is not passed on.
                properties.setProperty(key, oldValue);
                throw new HorizonException();
            }
        }
    }

    /**
     * 修改配置文件中某个属性的值
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            属性名
     * @param value
     *            属性值
     * @param escape
     *            是否过滤特殊字符
     */
    public void modify(String profileName, String key, String value, boolean escape) {
        // With escape true this is the plain three-argument modify; with false the steps are the
        // same but the write goes through write2FileNoEscape, which passes false to store.
        if (escape) {
            modify(profileName, key, value);
        } else {
            CommentedProperties properties = getProperties(profileName);
            if (properties.containsKey(key)) {
                if (value == null) {
                    value = "";
                }
                String oldValue = properties.setProperty(key, value);
                try {
                    write2FileNoEscape(profileName, properties);// 写到文件
                } catch (IOException e) {
                    LOGGER.info("修改失败");
                    properties.setProperty(key, oldValue);
                    throw new HorizonException();
                }
            }
        }
    }

    /**
     * 修改 配置文件中多个属性值
     * 
     * @param profileName
     *            配置文件名
     * @param keyValue
     *            KV对
     */
    public void modify(String profileName, Map<String, String> keyValue) {
        // Keys missing from the profile are skipped; the file is still written once for the whole
        // batch, even when no key matched.
        CommentedProperties properties = getProperties(profileName);
        Map<String, String> keyValueBackup = new HashMap<>();
        for (Entry<String, String> kv : keyValue.entrySet()) {
            if (properties.containsKey(kv.getKey())) {
                // Old values are read before each change so that the batch can be put back if the
                // single write fails.
                keyValueBackup.put(kv.getKey(), get(profileName, kv.getKey()));
                properties.setProperty(kv.getKey(), kv.getValue());// 利用Properties中setProperty()方法添加属性
            }
        }
        try {
            write2File(profileName, properties);// 写到文件
        } catch (IOException e) {
            LOGGER.info("修改失败");
            // Rollback touches only the keys that were changed, leaving the skipped ones as they
            // were.
            for (Entry<String, String> kvb : keyValueBackup.entrySet()) {
                properties.setProperty(kvb.getKey(), kvb.getValue());
            }
            throw new HorizonException();
        }
    }

    /**
     * modify(key-value不做特殊字符转换)
     * 
     * @param profileName
     *            配置文件名
     * @param keyValue
     *            KV对
     * @param escape
     *            是否过滤特殊字符
     */
    public void modify(String profileName, Map<String, String> keyValue, boolean escape) {
        // Returns after delegating so the batch is not written a second time.
        if (escape) {
            modify(profileName, keyValue);
            return;
        }
        // Same batch steps as the two-argument map modify, but the write goes through
        // write2FileNoEscape.
        CommentedProperties properties = getProperties(profileName);
        Map<String, String> keyValueBackup = new HashMap<>();
        for (Entry<String, String> kv : keyValue.entrySet()) {
            if (properties.containsKey(kv.getKey())) {
                keyValueBackup.put(kv.getKey(), get(profileName, kv.getKey()));
                properties.setProperty(kv.getKey(), kv.getValue());// 利用Properties中setProperty()方法添加属性
            }
        }
        try {
            write2FileNoEscape(profileName, properties);// 写到文件
        } catch (IOException e) {
            LOGGER.info("修改失败");
            for (Entry<String, String> kvb : keyValueBackup.entrySet()) {
                properties.setProperty(kvb.getKey(), kvb.getValue());
            }
            throw new HorizonException();
        }
    }

    /**
     * 修改配置文件中某个属性的值和注释
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            属性名
     * @param value
     *            属性值
     * @param comment
     *            属性对应的注释
     */
    public void modify(String profileName, String key, String value, String comment) {
        // Backups are taken before the containsKey check; for a missing key nothing is written and
        // the comment map is left as it was.
        CommentedProperties properties = getProperties(profileName);
        String valueBackup = get(profileName, key);
        String commentBackup = getComment(profileName, key);
        String tempComment = "";
        if (properties.containsKey(key)) {
            properties.setProperty(key, value);// 利用Properties中setProperty()方法修改属性值
            // The comment is recorded in keyCommentMap only after the write succeeds; a failed
            // write throws before reaching that step.
            tempComment = comment;// 暂时把注释放到tempComment这个临时变量里面
            try {
                write2File(profileName, properties);// 写到文件
            } catch (IOException e) {
                LOGGER.info("修改失败");
                properties.setProperty(key, valueBackup);
                tempComment = commentBackup;
                throw new HorizonException();
            }
            // An empty comment is stored only when the key has none yet, so passing an empty
            // string never erases an existing comment; a non-empty comment replaces it, and a null
            // comment takes the else branch and is stored as null.
            if ("".equals(tempComment)) {
                if (!this.keyCommentMap.containsKey(key)) {
                    this.keyCommentMap.put(key, tempComment);// 放入容器里
                }
            } else {
                this.keyCommentMap.put(key, tempComment);// 放入容器里
            }
        }
    }

    /**
     * 对配置文件属性进行删除操作
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            属性名
     */
    public void delete(String profileName, String key) {
        // The file is rewritten even when the key was not present.
        CommentedProperties properties = getProperties(profileName);
        String oldvalue = (String) properties.remove(key);// 利用Properties中remove方法删除属性
        try {
            write2File(profileName, properties);// 写到文件
        } catch (IOException e) {
            LOGGER.info("修改失败");
            properties.setProperty(key, oldvalue);
            throw new HorizonException();
        }
    }

    /**
     * 对配置文件属性进行批量删除
     * 
     * @param profileName
     *            配置文件名称
     * @param list
     *            需要删除的属性名的列表
     */
    public void delete(String profileName, List<String> list) {
        // Unlike the batch modify, every listed key is backed up and removed whether or not it
        // exists, and the file is written once.
        CommentedProperties properties = getProperties(profileName);
        Map<String, String> keyValueBackup = new HashMap<>();
        for (String key : list) {
            keyValueBackup.put(key, get(profileName, key));
            properties.remove(key);// 利用Properties中remove方法删除属性
        }
        try {
            write2File(profileName, properties);// 写到文件
        } catch (IOException e) {
            // Each listed key is set back to the value read before the removal.
            for (Entry<String, String> kvb : keyValueBackup.entrySet()) {
                properties.setProperty(kvb.getKey(), kvb.getValue());
            }
            LOGGER.info("修改失败");
            throw new HorizonException();
        }
    }

    /**
     * 添加配置文件操作
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            属性名
     * @param value
     *            属性值
     */
    public void set(String profileName, String key, String value) {
        // Adds the key when absent or overwrites it, then writes; the value read by get before the
        // change tells the rollback which case applied.
        CommentedProperties properties = getProperties(profileName);
        String valueBackup = get(profileName, key);
        properties.setProperty(key, value);// 添加值
        try {
            write2File(profileName, properties);// 写到文件
        } catch (IOException e) {
            LOGGER.info("修改失败");
            // A null backup means the key did not exist, so rollback removes it instead of setting
            // a value.
            if (valueBackup == null) {// 新加的属性
                properties.remove(key);
            } else {
                properties.setProperty(key, valueBackup);
            }
            throw new HorizonException();
        }
    }

    /**
     * 添加配置文件操作
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            属性名
     * @param value
     *            属性值
     * @param comment
     *            属性对应的注释
     */
    public void set(String profileName, String key, String value, String comment) {
        // Same as the three-argument set, plus recording the comment in keyCommentMap after a
        // successful write, under the same empty-comment rule as the comment-taking modify.
        CommentedProperties properties = getProperties(profileName);
        String valueBackup = get(profileName, key);
        String commentBackup = getComment(profileName, key);
        String tempComment = "";
        properties.setProperty(key, value);// 添加值
        try {
            write2File(profileName, properties);// 写到文件
            // tempComment is assigned only after write2File returns, so a failed write records no
            // comment.
            tempComment = comment;
        } catch (IOException e) {
            LOGGER.info("修改失败");
            properties.setProperty(key, valueBackup);
            tempComment = commentBackup;
            throw new HorizonException();
        }

        if ("".equals(tempComment)) {
            if (!this.keyCommentMap.containsKey(key)) {
                this.keyCommentMap.put(key, tempComment);// 放入容器里
            }
        } else {
            this.keyCommentMap.put(key, tempComment);// 放入容器里
        }
    }

    /**
     * 添加配置文件
     * 
     * @param profileName
     *            配置文件名
     * @param keyValue
     *            K-V对
     */
    public void set(String profileName, Map<String, String> keyValue) {
        // Every entry is written, new or existing; rollback sets each key back to the value get
        // returned before the change.
        CommentedProperties properties = getProperties(profileName);
        Map<String, String> keyValueBackup = new HashMap<>();
        for (Entry<String, String> kv : keyValue.entrySet()) {
            keyValueBackup.put(kv.getKey(), get(profileName, kv.getKey()));
            properties.setProperty(kv.getKey(), kv.getValue());
        }
        try {
            write2File(profileName, properties);// 写到文件
        } catch (IOException e) {
            LOGGER.info("修改失败");
            for (Entry<String, String> kvb : keyValueBackup.entrySet()) {
                properties.setProperty(kvb.getKey(), kvb.getValue());
            }
            throw new HorizonException();
        }
    }

    /**
     * 获取配置文件中key对应的注释
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            读取的属性名
     * @return String
     */
    public String getComment(String profileName, String key) {
        // The profile name only guards against an unknown profile; the comment lookup itself uses
        // the key alone.
        CommentedProperties properties = getProperties(profileName);
        if (properties == null) {
            return null;
        }
        return this.keyCommentMap.get(key);
    }

    /**
     * 获取对应文件中key对应的值
     * 
     * @param profileName
     *            配置文件名
     * @param key
     *            读取的属性名
     * @return 属性值，如果没有指定的文件，则返回null
     */
    public String get(String profileName, String key) {
        // Returns null when the profile name is not in the pool; otherwise the lookup is delegated
        // to getProperty.
        CommentedProperties properties = getProperties(profileName);
        if (properties == null) {
            return null;
        }
        return properties.getProperty(key);// 返回文件中key对应的值
    }

    /**
     * 通过文件名返回一个properties对象
     * 
     * @param profileName
     *            文件名(不带.properties后缀)
     * @return Properties对象，如果没有指定的文件，则返回null
     */
    private CommentedProperties getProperties(String profileName) {
        // Keys are base names without the extension, e.g. yyx_manager, as produced by build and
        // buildResources.
        return this.profilePool.get(profileName);
    }

    /**
     * 取得某个Properties对象
     * 
     * @param profileName
     *            配置属性对象文件名
     * @return Properties
     */
    public Properties getProfile(String profileName) {
        // Returns null for an unknown profile, otherwise whatever getProps returns from the pooled
        // CommentedProperties.
        CommentedProperties properties = getProperties(profileName);
        if (properties == null) {
            return null;
        }
        return properties.getProps();
    }

    /**
     * 把Properties内容写入到指定文件
     * 
     * @param profileName
     *            配置文件名
     * @param properties
     *            配置文件对象
     * @throws IOException
     *             IO流异常
     */
    private void write2File(String profileName, CommentedProperties properties) throws IOException {
        // The target is resourceFolder plus the file name when buildResources(false) set a folder,
        // otherwise the IStream's output stream for the bare name; e.g. profile yyx_manager is
        // written to the folder path plus yyx_manager.properties.
        String filename = profileName + ".properties";
        FileOutputStream oFile = null;
        OutputStream sFile = null;
        try {
            if (!"".equals(this.resourceFolder)) {
                // 配置文件目录下的文件路径
                filename = resourceFolder + filename;
                oFile = new FileOutputStream(filename);
                properties.store(oFile);
            } else {
                sFile = streamUtil.getOutPutStream(filename);
                properties.store(sFile);
            }
        } catch (final IOException e) {
            // Rethrowing lets the caller roll back; the finally block still closes whichever
            // stream was opened.
            throw e;
        } finally {
            if (oFile != null) {
                oFile.close();
            }
            if (sFile != null) {
                sFile.close();
            }
        }
    }

    /**
     * 把Properties内容写入到指定文件不进行任何转换处理
     * 
     * @param profileName
     *            配置文件名
     * @param properties
     *            配置文件对象
     * @throws IOException
     *             IO流异常
     */
    private void write2FileNoEscape(String profileName, CommentedProperties properties) throws IOException {
        // Same target choice as write2File; the only difference is the false passed to store.
        String filename = profileName + ".properties";
        FileOutputStream oFile = null;
        OutputStream sFile = null;
        try {
            if (!"".equals(this.resourceFolder)) {
                // 配置文件目录下的文件路径
                filename = resourceFolder + filename;
                oFile = new FileOutputStream(filename);
                properties.store(oFile, false);
            } else {
                sFile = streamUtil.getOutPutStream(filename);
                properties.store(sFile, false);
            }
        } catch (final IOException e) {
            throw e;
        } finally {
            if (oFile != null) {
                oFile.close();
            }
            if (sFile != null) {
                sFile.close();
            }
        }
    }

    /**
     * Reads the first classpath horizon.properties and sets resourceFolder to horizon.home, or to
     * the canonical user.home when horizon.home is missing or empty, followed by the product value
     * and a properties subfolder; e.g. empty horizon.home, user.home /home/app and product wf give
     * /home/app/wf/properties/ with a slash separator.
     */
    private void getCopyResource() {
        final String filename = "horizon.properties";
        try {
            Resource resource = resolver.getResources("classpath*:workflow-conf/properties/" + filename)[0];
            InputStream is = null;
            CommentedProperties commentedProperties = null;
            try {
                is = resource.getInputStream();
                commentedProperties = new CommentedProperties(new Properties());
                commentedProperties.load(is, "UTF-8");
                this.resourceFolder = commentedProperties.getProperty("horizon.home");
                String product = commentedProperties.getProperty("product");
                if (this.resourceFolder == null || "".equals(this.resourceFolder)) {// 没有配置获取绝对路径。相对与当前用户的根目录
                    File file = new File(System.getProperty("user.home"));
                    this.resourceFolder = file.getCanonicalPath();
                }
                // A missing product key is concatenated as the text null, giving a folder segment
                // named null.
                this.resourceFolder += File.separator + product + "/properties" + File.separator;
            } catch (IOException ex) {
                LOGGER.error("Could not load properties ", ex.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        LOGGER.info("InputStream not close: " + e.getMessage());
                    }
                }
            }

        } catch (IOException e) {
            LOGGER.error("Could not load properties ", e.getMessage());
        }
    }

    /**
     * Copies one classpath profile into resourceFolder only when no file of that name exists yet,
     * so an existing disk copy is never overwritten.
     */
    private void loadResourceFromJar(String filename) {
        final File dir = new File(this.resourceFolder);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked here.
            dir.mkdirs();
        }
        String newfilename = resourceFolder + filename;
        File file = new File(newfilename);
        if (file.exists()) {
            return;
        } else {
            try {
                // createNewFile returns false when the file already exists by the time it runs;
                // then nothing is copied.
                boolean createNewFile = file.createNewFile();
                if (!createNewFile) {
                    LOGGER.error("create file :{} failed", newfilename);

                } else {
                    byte[] buffer = new byte[1024];
                    Resource[] resources = resolver
                            .getResources("classpath*:workflow-conf/properties/" + filename);
                    if (resources.length <= 0) {
                        LOGGER.debug("file is not found!");
                    } else {
                        // Only the first classpath match is copied, streamed in chunks of up to
                        // 1024 bytes.
                        Resource resource = resources[0];
                        InputStream is = resource.getInputStream();
                        if (is == null) {
                            throw new FileNotFoundException("File " + filename + " was not found inside JAR.");
                        }
                        OutputStream os = new FileOutputStream(file);
                        try {
                            int readBytes;
                            while ((readBytes = is.read(buffer)) != -1) {
                                os.write(buffer, 0, readBytes);
                            }
                        } finally {
                            // Both streams are closed even when a read or write fails; the
                            // exception then reaches the catch below and is logged at debug level
                            // only.
                            os.close();
                            is.close();
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Error copying file :" + e.getMessage());
            }
        }
    }
}
