/* 图表页面共用的绘图代码：在铺满页面的 canvas 上画折线图、柱状图和饼图，不依赖外部库 */
(function () {
    var COLORS = ['#2f7ed8', '#f7a35c', '#4caf50', '#8085e9', '#f15c80', '#e4d354', '#8d4653', '#1aadce'];
    var last; // 最近一次绘图，窗口尺寸变化时重画

    window.onresize = function () { if (last) last(); };

    function draw(f) { last = f; f(); }

    // 按 WebView 的宽高准备画布
    function canvas() {
        var b = document.body, c = document.getElementById('chart');
        if (!c) {
            b.style.margin = '0';
            b.style.overflow = 'hidden';
            c = document.createElement('canvas');
            c.id = 'chart';
            c.style.display = 'block';
            b.appendChild(c);
        }
        var r = window.devicePixelRatio || 1, w = window.innerWidth, h = window.innerHeight || Math.round(w * 0.6);
        c.width = w * r;
        c.height = h * r;
        c.style.width = w + 'px';
        c.style.height = h + 'px';
        var g = c.getContext('2d');
        g.setTransform(r, 0, 0, r, 0, 0);
        g.font = '12px sans-serif';
        g.textBaseline = 'middle';
        return {g: g, w: w, h: h};
    }

    // 数值或 null（缺失、空洞、NaN、Infinity 都算缺点）
    function num(v) {
        v = v === null || v === undefined || v === '' ? NaN : Number(v);
        return isFinite(v) ? v : null;
    }

    function text(v) { return v === null || v === undefined ? '' : String(v); }

    // 顶部居中一行图例，返回下一行的 y
    function legend(g, w, names) {
        var i, total = 0, x;
        for (i = 0; i < names.length; i++) total += g.measureText(text(names[i])).width + 28;
        x = Math.max(4, (w - total) / 2);
        g.textAlign = 'left';
        for (i = 0; i < names.length; i++) {
            g.fillStyle = COLORS[i % COLORS.length];
            g.fillRect(x, 7, 12, 10);
            g.fillStyle = '#333';
            g.fillText(text(names[i]), x + 16, 12);
            x += g.measureText(text(names[i])).width + 28;
        }
        return names.length ? 30 : 10;
    }

    function empty(c, top) {
        c.g.fillStyle = '#999';
        c.g.textAlign = 'center';
        c.g.fillText('暂无数据', c.w / 2, (top + c.h) / 2);
    }

    // 约 5 格的整齐刻度
    function ticks(lo, hi) {
        if (lo === hi) hi = lo + 1;
        var step = Math.pow(10, Math.floor(Math.log(hi - lo) / Math.LN10 - Math.log(5) / Math.LN10)), m = (hi - lo) / 5 / step, t = [], v;
        step *= m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10;
        for (v = Math.floor(lo / step) * step; v < hi + step - step / 1e6; v += step) t.push(+v.toFixed(10));
        return t;
    }

    // 坐标轴、每 step 个一个横轴标签、每个系列一条折线或一组柱子
    function xy(names, labels, series, step, bars) {
        labels = labels || [];
        series = series || [];
        draw(function () {
            var c = canvas(), g = c.g, n = labels.length, lo = Infinity, hi = -Infinity, i, j, k, v;
            for (j = 0; j < series.length; j++) {
                n = Math.max(n, series[j].length);
                for (i = 0; i < series[j].length; i++) {
                    v = num(series[j][i]);
                    if (v !== null) { lo = Math.min(lo, v); hi = Math.max(hi, v); }
                }
            }
            var top = legend(g, c.w, names);
            if (lo > hi) return empty(c, top);
            if (bars) { lo = Math.min(lo, 0); hi = Math.max(hi, 0); }
            var t = ticks(lo, hi), left = 0, right = c.w - 10, bottom = c.h - 22;
            lo = t[0];
            hi = t[t.length - 1];
            for (k = 0; k < t.length; k++) left = Math.max(left, g.measureText(String(t[k])).width);
            left += 10;
            var slot = (right - left) / Math.max(n, 1);
            var x = function (i) { return left + slot * (i + 0.5); };
            var y = function (v) { return bottom - (v - lo) / (hi - lo) * (bottom - top); };
            g.lineWidth = 1;
            g.textAlign = 'right';
            for (k = 0; k < t.length; k++) {
                g.strokeStyle = '#e6e6e6';
                g.beginPath(); g.moveTo(left, y(t[k])); g.lineTo(right, y(t[k])); g.stroke();
                g.fillStyle = '#666';
                g.fillText(String(t[k]), left - 5, y(t[k]));
            }
            g.strokeStyle = '#999';
            g.beginPath(); g.moveTo(left, top); g.lineTo(left, bottom); g.lineTo(right, bottom); g.stroke();
            g.textAlign = 'center';
            // 标签过宽时加大间隔，免得重叠
            for (k = i = 0; i < labels.length; i++) k = Math.max(k, g.measureText(text(labels[i])).width);
            step = Math.max(Math.floor(step) || 1, Math.ceil((k + 8) / slot));
            for (i = 0; i < labels.length; i += step) {
                var s = text(labels[i]), hw = g.measureText(s).width / 2;
                g.fillText(s, Math.min(Math.max(x(i), hw), c.w - hw), bottom + 12);
            }
            for (j = 0; j < series.length; j++) {
                g.fillStyle = g.strokeStyle = COLORS[j % COLORS.length];
                if (bars) {
                    var bw = slot * 0.8 / series.length;
                    for (i = 0; i < series[j].length; i++) {
                        v = num(series[j][i]);
                        if (v !== null) g.fillRect(x(i) - slot * 0.4 + j * bw, Math.min(y(v), y(0)), Math.max(bw - 1, 1), Math.abs(y(v) - y(0)));
                    }
                    continue;
                }
                g.lineWidth = 2;
                g.beginPath();
                for (i = 0; i < series[j].length; i++) {
                    v = num(series[j][i]);
                    if (v === null) continue;
                    if (num(series[j][i - 1]) === null) g.moveTo(x(i), y(v)); else g.lineTo(x(i), y(v));
                    // 点少或孤立的点画一个圆点
                    if (n <= 31 || num(series[j][i + 1]) === null && num(series[j][i - 1]) === null) g.fillRect(x(i) - 2, y(v) - 2, 4, 4);
                }
                g.stroke();
            }
        });
    }

    window.lineChart = function (names, labels, series, step) { xy(names, labels, series, step, false); };

    window.barChart = function (names, labels, series, step) { xy(names, labels, series, step, true); };

    // 饼图：slices 为 [{y: 值, name: 名称}, ...]，每块外侧标出名称和占比
    window.pieChart = function (slices) {
        slices = slices || [];
        draw(function () {
            var c = canvas(), g = c.g, total = 0, names = [], i, v, a = -Math.PI / 2;
            for (i = 0; i < slices.length; i++) {
                v = num(slices[i].y);
                if (v > 0) total += v;
                names.push(slices[i].name);
            }
            var top = legend(g, c.w, names);
            if (!(total > 0)) return empty(c, top);
            var cx = c.w / 2, cy = (top + c.h) / 2, r = Math.max(10, Math.min(c.w / 2 - 70, (c.h - top) / 2 - 30));
            for (i = 0; i < slices.length; i++) {
                v = num(slices[i].y);
                if (!(v > 0)) continue;
                var d = v / total * Math.PI * 2, m = a + d / 2, cos = Math.cos(m), sin = Math.sin(m);
                g.fillStyle = COLORS[i % COLORS.length];
                g.beginPath(); g.moveTo(cx, cy); g.arc(cx, cy, r, a, a + d); g.closePath(); g.fill();
                g.strokeStyle = '#fff'; g.lineWidth = 1; g.stroke();
                g.strokeStyle = '#999';
                g.beginPath(); g.moveTo(cx + cos * r, cy + sin * r); g.lineTo(cx + cos * (r + 10), cy + sin * (r + 10)); g.stroke();
                g.fillStyle = '#333';
                g.textAlign = cos >= 0 ? 'left' : 'right';
                var lx = cx + cos * (r + 13), ly = cy + sin * (r + 20);
                g.fillText(text(slices[i].name), lx, ly - 7);
                g.fillText((v / total * 100).toFixed(1) + '%', lx, ly + 7);
                a += d;
            }
        });
    };
})();
