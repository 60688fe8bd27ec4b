package com.evtetec.language;

import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.context.support.ResourceBundleMessageSource;

public class Hi18nMessageSource extends ResourceBundleMessageSource {

    public Hi18nMessageSource() {
        super.setDefaultEncoding("utf-8");
        super.setBundleClassLoader(Hi18nClassLoader.newInstanse());
    }

    @Override
    public ResourceBundle getResourceBundle(String fileName, Locale locale) {
        ResourceBundle resourcebundle = super.getResourceBundle(fileName, locale);
        return resourcebundle;
    }
    
}
