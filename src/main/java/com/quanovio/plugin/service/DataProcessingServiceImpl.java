/*
 * Registered under the bean name pisces, which is the default name that InterfaceServiceImpl
 * injects. Its init hook runs before the script and its assignment hook runs after it. The caller
 * ignores what either hook returns, so only changes made to the passed context would take effect.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.api.DataProcessingService;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import org.springframework.stereotype.Service;

@Service("pisces")
public class DataProcessingServiceImpl implements DataProcessingService {

    @Override
    public <M> FaceMsgContext<M> doInitService(FaceMsgContext<M> faceMsgContext) throws InterfaceException {
        return null;
    }

    @Override
    public <M> FaceMsgContext<M> doAssignmentService(FaceMsgContext<M> faceMsgContext) throws InterfaceException {
        return null;
    }
}
