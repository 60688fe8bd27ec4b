/*
 * Builds a validator bean whose constraint messages are resolved through HorizonMessageSource, and
 * wraps ajax controller methods so that binding errors short-circuit the call. When any
 * BindingResult argument has errors, the controller method is not run and a JSON error object is
 * returned in its place; otherwise the method proceeds normally.
 */
package com.evtetec.core.common.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.evtetec.core.common.validate.HorizonMessageSource;
import com.evtetec.utils.json.JsonUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;
import org.hibernate.validator.spi.resourceloading.ResourceBundleLocator;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.MessageSourceResourceBundle;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;

@Aspect
@Configuration
public class ValidateService {

    @Bean(name = "horizonValidator")
    public LocalValidatorFactoryBean getLocalValidatorFactoryBean() {
        // 国际化信息
        LocalValidatorFactoryBean factoryBean = new LocalValidatorFactoryBean();
        factoryBean.setProviderClass(HibernateValidator.class);
        final MessageSource messageSource = new HorizonMessageSource();
        // The locator wraps the shared message source in a resource bundle for the requested
        // locale, so message templates in constraint annotations are looked up through
        // HorizonMessageSource rather than through property files.
        ResourceBundleLocator bundleLocator = new ResourceBundleLocator() {

            @Override
            public ResourceBundle getResourceBundle(Locale locale) {
                return new MessageSourceResourceBundle(messageSource, locale);
            }
        };
        factoryBean.setMessageInterpolator(new ResourceBundleMessageInterpolator(bundleLocator));
        return factoryBean;
    }

    /**
     * Matches String-returning methods of any class ending in Controller under a web package of
     * com.evtetec whose last parameter is a BindingResult or a subtype of it.
     */
    @Pointcut("execution(String com.evtetec..web..*Controller.*(..)) && args(..,org.springframework.validation.BindingResult+) ")
    private void executionValidate() {

    }

    @Pointcut("@annotation(org.springframework.web.bind.annotation.ResponseBody)")
    private void executionValidate4Ajax() {

    }

    @Around("executionValidate()&&executionValidate4Ajax()")
    public Object executionWithPointCat(ProceedingJoinPoint thisJoinPoint) throws Throwable {
        Object[] args = thisJoinPoint.getArgs();
        if (args != null && args.length > 0) {
            for (Object obj : args) {
                if (obj instanceof BindingResult) {
                    BindingResult result = (BindingResult) obj;
                    if (result.hasErrors()) {
                        List<ObjectError> errors = result.getAllErrors();
                        // Each error's default message is collected in order and joined with ";",
                        // so two errors "name required" and "age too small" give "name
                        // required;age too small".
                        String[] errorMessage = new String[errors.size()];
                        int len = errors.size();
                        for (int i = 0; i < len; i++) {
                            errorMessage[i] = errors.get(i).getDefaultMessage();
                        }
                        // Returning here means the controller method never runs; only the first
                        // BindingResult found with errors is reported.
                        return  errorMessage(Joiner.on(";").join(errorMessage));
                    }
                }
            }
        }
        // Reached when no argument is a BindingResult or none of them holds errors.
        return thisJoinPoint.proceed();
    }

    private Object errorMessage(String errorMessage){
        // The response body always has restype "err" and msg set to the joined messages,
        // serialized to JSON by JsonUtil.
        Map<String, Object> resMap = Maps.newHashMap();
        resMap.put("restype","err");
        resMap.put("msg", errorMessage);
        return JsonUtil.toJsonSerializerNull(resMap);
    }

}
