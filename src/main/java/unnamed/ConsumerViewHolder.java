package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ConsumerViewHolder {

    TextView nameView;
    TextView addressView;
    TextView ssnView;
    TextView ssnLabel;
    TextView routeView;
    TextView routeLabel;
    TextView phoneLabel;
    TextView phoneView;
    TextView cityView;
    TextView operationView;
    TextView operationTimeView;
    View divider;
    ImageView expandButton;
    boolean expanded;

}
