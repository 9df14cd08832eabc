/*
 * Builds filter parameters for a duration by letting each UniformParam in the list write itself
 * into the same FilterParams; a null or empty list yields parameters with only the duration set.
 */
package uniform;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.UniformParam;

import java.util.List;

public abstract class ParamBuilder {
    public static VisualM.FilterParams buildParams(int i, List list) {
        VisualM.FilterParams filterParams = new VisualM.FilterParams();
        filterParams.setDuration(i);
        if (list != null && list.size() > 0) {
            for (UniformParam uniformParam : (List<UniformParam>) list) {
                uniformParam.build(filterParams);
            }
        }
        return filterParams;
    }
}
