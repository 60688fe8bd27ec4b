/*
 * Message source that reads properties as UTF-8 through the shared Hi18nClassLoader and makes
 * getResourceBundle public so that Hi18nContext can load a bundle by basename.
 */
package com.evtetec.language;

import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.context.support.ResourceBundleMessageSource;

public class Hi18nMessageSource extends ResourceBundleMessageSource {

    public Hi18nMessageSource() {
        super.setDefaultEncoding("utf-8");
        super.setBundleClassLoader(Hi18nClassLoader.newInstance());
    }

    @Override
    public ResourceBundle getResourceBundle(String fileName, Locale locale) {
        return super.getResourceBundle(fileName, locale);
    }
    
}
