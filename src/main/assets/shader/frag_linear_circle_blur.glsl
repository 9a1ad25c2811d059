varying highp vec2 textureCoordinate;
varying highp vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform highp float radius;
uniform highp vec2 centerPosition;
uniform highp float aspectRatio;
uniform highp float angle;
uniform int filterType;

void main()
{
    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);
    lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);
    highp vec2 d = textureCoordinate2 - centerPosition;
    d.y /= aspectRatio;
    highp float dist = filterType == 1 ? length(d) : abs(d.x * sin(angle) - d.y * cos(angle));
    gl_FragColor = mix(sharp, blurred, smoothstep(radius * 0.5, radius, dist));
}
