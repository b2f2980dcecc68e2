package com.nornera.android.location.private_;

import com.nornera.android.core.util.ConstructorFactory;
import com.nornera.android.location.Component;
import com.nornera.android.location.ServiceController;

/**
 * Builds a service component in place of its own constructor, when registered with
 * {@link com.nornera.android.core.util.FactoryManager} for the component's class.
 */
public interface ComponentFactory extends ConstructorFactory
{
    Component create(ServiceController controller);
}
